/*
 * Describes one configured policy query: a policy key, a version range string and query flags.
 */
package org.dalsavik.ttp.dispatcher.common.config.cm;

import org.dalsavik.ttp.dispatcher.common.config.QueryConsentConfig;
import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;

public class PolicyQueryConfigItem  {

	private PolicyKey key;
	
	private String versionRange;
	
	/**
	 * Starts with QueryConsentConfig defaults, so an item without explicit config still has flags.
	 */
	private QueryConsentConfig config = new QueryConsentConfig();
	
	/**
	 * Builds a new PolicyQuery from the current key and range on each call, so later setter
	 * changes show up in later calls.
	 */
	public PolicyQuery getPolicyQuery() {
		return new PolicyQuery(key, versionRange);
	}
	

	public PolicyKey getKey() {
		return key;
	}

	public void setKey(PolicyKey key) {
		this.key = key;
	}

	public String getVersionRange() {
		return versionRange;
	}

	public void setVersionRange(String versionRange) {
		this.versionRange = versionRange;
	}

	public QueryConsentConfig getConfig() {
		return config;
	}

	public void setConfig(QueryConsentConfig config) {
		this.config = config;
	}
	
}

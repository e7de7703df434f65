package org.dalsavik.ttp.dispatcher.common.config.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalsavik.ttp.dispatcher.common.config.cm.PolicyQueryConfigItem;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;

/**
 * Lists start empty so lookups work before configuration fills them; the getters return the live
 * lists.
 */
public class DispatcherEvent {

	private String name;
	
	private List<PsnQueryConfig> psnQueryConfig = new ArrayList<>();
		
	private List<PolicyQueryConfigItem> policyQueries = new ArrayList<>();
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public List<PsnQueryConfig> getPsnQueryConfig() {
		return psnQueryConfig;
	}

	public void setPsnQueryConfig(List<PsnQueryConfig> psnQueryConfig) {
		this.psnQueryConfig = psnQueryConfig;
	}

	public List<PolicyQueryConfigItem> getPolicyQueries() {
		return policyQueries;
	}

	public void setPolicyQueries(List<PolicyQueryConfigItem> policyQueries) {
		this.policyQueries = policyQueries;
	}
	
	
	/**
	 * Get the configuration for a special PSN-tranformation from the PSN query configurations of this event.
	 * 
	 * @param sourceIdType ID Type of the original pseudonym.
	 * @param targetIdType ID Type of the target pseudonym.
	 * @return Configuration for the PSN-transformation.
	 */
	public PsnQueryConfig getPsnQueryConfig(String sourceIdType, String targetIdType) throws ValueNotFoundException {

		// The first entry whose patterns both match wins, so list order decides between
		// overlapping patterns. Patterns are compiled on every call, and an empty list always
		// throws.
		for (PsnQueryConfig c : this.getPsnQueryConfig()) {
			Pattern stypePattern = Pattern.compile(c.getSourceIdTypePattern());
			Matcher stypeMatcher = stypePattern.matcher(sourceIdType);
			
			Pattern ttypePattern = Pattern.compile(c.getTargetIdTypePattern());
			Matcher ttypeMatcher = ttypePattern.matcher(targetIdType);
			
			// matches() requires the whole ID type to match, not just a substring.
			if (stypeMatcher.matches() && ttypeMatcher.matches()) {
				return c;
			}
		}
		throw new ValueNotFoundException("Could not find any PsnQueryConfig");
	}
	
}

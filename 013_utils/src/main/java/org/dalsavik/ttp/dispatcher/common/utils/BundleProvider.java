package org.dalsavik.ttp.dispatcher.common.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public class BundleProvider {

	HashMap<String, ResourceBundle> bundles;

	private volatile static BundleProvider provider;

	public BundleProvider() {
		this.bundles = new HashMap<String, ResourceBundle>();
	}

	/**
	 * Load a new bundle into the current BundleProvider
	 * 
	 * @param name
	 * @param l
	 */
	public void addBundle(String name, Locale l) {
		bundles.put(name, ResourceBundle.getBundle(name, l));
	}

	public void addBundle(String name) {
		bundles.put(name, ResourceBundle.getBundle(name));
	}

	/**
	 * Get a message out of the loaded bundles. The first non-empty value found
	 * is returned, otherwise the key itself.
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		for (String rbKeys : this.bundles.keySet()) {
			if (!bundles.get(rbKeys).containsKey(key))
				continue;
			String value = bundles.get(rbKeys).getString(key);
			if (!StringUtils.isEmpty(value))
				return value;
		}

		return key;
	}

	public static BundleProvider getInstance() {
		if (provider == null)
			synchronized (BundleProvider.class) {
				if (provider == null)
					provider = new BundleProvider();
			}
		return provider;
	}

}

/*
 * The target domain, fixed at construction, plus a map of value pairs to insert there.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Pairs of original value and pseudonym to store in one domain.
 */
public class InsertPSNValuePairsDTO implements Serializable {

	private static final long serialVersionUID = -6405378591404722567L;
	private final String domain;
	/**
	 * A second pair with the same key replaces the first. getPsnPairs returns this live map, which
	 * callers fill.
	 */
	private final HashMap<String, String> psnPairs = new HashMap<String, String>();

	public InsertPSNValuePairsDTO(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public HashMap<String, String> getPsnPairs() {
		return psnPairs;
	}
}

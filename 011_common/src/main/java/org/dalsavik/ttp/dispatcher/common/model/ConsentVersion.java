/*
 * Pairs a consent version string with an excluding flag; both are set by the constructor and may
 * be changed later through setters.
 */
package org.dalsavik.ttp.dispatcher.common.model;

public class ConsentVersion {
	private String version;
	private boolean excluding = false;
	
	public ConsentVersion(String version, boolean excluding){
		this.version = version;
		this.excluding = excluding;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isExcluding() {
		return excluding;
	}

	public void setExcluding(boolean excluding) {
		this.excluding = excluding;
	}
}

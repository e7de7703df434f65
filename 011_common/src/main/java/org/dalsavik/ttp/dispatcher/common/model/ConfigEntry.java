package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * One configuration value of persistence unit "dispatcher", e.g. the dispatcher config XML under
 * "dispatcher.config.&lt;N&gt;". Only activated entries are read.
 */
@Entity(name = "ConfigEntry")
@Table(name = "config_entry")
public class ConfigEntry implements Serializable {

	private static final long serialVersionUID = 4404012464547421473L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "config_key", nullable = false)
	private String configKey;

	@Lob
	@Column(name = "config_value")
	private String value;

	/**
	 * New entries are active, so a value stored with insert can be read right away.
	 */
	@Column(name = "activated", nullable = false)
	private boolean activated = true;

	public Long getId() {
		return id;
	}

	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}
}

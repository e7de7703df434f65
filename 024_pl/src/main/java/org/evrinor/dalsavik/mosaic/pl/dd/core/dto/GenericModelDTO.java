package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the data dictionary DTOs. Only the id is bound to XML; it is the target of every IDREF.
 * The registered flag (DDContainer bookkeeping) and the cached model object (DAOs) are not marshalled.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.NONE)
public abstract class GenericModelDTO implements Serializable {
	private static final long serialVersionUID = 2893411739541675710L;

	@XmlID
	@XmlAttribute(name = "ID", required = true)
	private String id;

	private transient boolean registered = false;

	private transient Object cachedObject = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public Object getCachedObject() {
		return cachedObject;
	}

	public void setCachedObject(Object cachedObject) {
		this.cachedObject = cachedObject;
	}

	@Override
	public String toString() {
		return "id=" + id;
	}

	public abstract String toShortString();
}

/*
 * Empty JAXB type named Patient with field access; besides its serialVersionUID it carries no
 * state.
 */
package org.evrinor.dalsavik.ganimed.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * patient object
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Patient")
public class Patient implements Serializable
{
	private static final long serialVersionUID = 1L;
}

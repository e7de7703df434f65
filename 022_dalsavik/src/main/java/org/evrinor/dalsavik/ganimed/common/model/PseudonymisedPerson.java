/*
 * Empty JAXB type named PseudonymisedPerson with field access; besides its serialVersionUID it
 * carries no state.
 */
package org.evrinor.dalsavik.ganimed.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * pseudonymised person object
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PseudonymisedPerson")
public class PseudonymisedPerson implements Serializable
{
	private static final long serialVersionUID = 1L;
}

/*
 * Empty JAXB type named Person with field access; besides its serialVersionUID it carries no
 * state.
 */
package org.evrinor.dalsavik.ganimed.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * person object
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Person")
public class Person implements Serializable
{
	private static final long serialVersionUID = 1L;
}

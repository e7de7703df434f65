package org.evrinor.dalsavik.rp.esb.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.evrinor.dalsavik.ganimed.common.model.Patient;
import org.evrinor.dalsavik.ganimed.common.model.Person;

/**
 * message for PIDs (patient + identity)
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PIDMessage", namespace = "http://www.dalsavik.evrinor.org/rp/esb/message", propOrder = {"patient","person"})
public class PIDMessage extends ContentMessage implements Serializable
{
	private static final long serialVersionUID = 4926043353330933460L;

	/** involved patient */
	@XmlElement(name = "patient", required = true)
	protected Patient patient;

	/** involved persons */
	protected List<Person> person;

	/**
	 * get the involved patient
	 * @return patient
	 */
	public Patient getPatient()
	{
		return patient;
	}

	/**
	 * set the involved patient
	 * @param patient to set
	 */
	public void setPatient(Patient patient)
	{
		this.patient = patient;
	}

	/**
	 * get the involved persons
	 * @return persons
	 */
	public List<Person> getPerson()
	{
		// Created lazily so callers add persons through the returned list; never returns null, and
		// the list is the field itself.
		if (person == null)
		{
			person = new ArrayList<Person>();
		}
		return this.person;
	}

	/**
	 * set the involved persons
	 * @param person to set
	 */
	public void setPerson(List<Person> person)
	{
		// Stores the list by reference; passing null makes the next getPerson start a fresh empty
		// list.
		this.person = person;
	}

}

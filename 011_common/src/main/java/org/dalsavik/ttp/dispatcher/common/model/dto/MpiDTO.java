package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;

import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.Person.ResultInfo;

/**
 * A patient index request and its result. By default the person is created (action CREATE_PERSON,
 * persist on).
 */
public class MpiDTO implements Serializable {

	private static final long serialVersionUID = 4651829468573380342L;
	private Person person;
	private MpiAction action = MpiAction.CREATE_PERSON;
	private boolean persist = true;
	private boolean forceReferenceUpdate = false;
	private String source;
	private String firstMPIID;

	public MpiDTO(Person person) {
		this.person = person;
	}

	/**
	 * True when the patient index found the person: a match or a perfect match.
	 */
	public boolean exists() {
		ResultInfo r = getResultInfo();
		return ResultInfo.MATCH.equals(r) || ResultInfo.PERFECT_MATCH.equals(r);
	}

	/**
	 * The person's result info, null without a person.
	 */
	public ResultInfo getResultInfo() {
		return person == null ? null : person.getResultInfo();
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public MpiAction getAction() {
		return action;
	}

	public void setAction(MpiAction action) {
		this.action = action;
	}

	public boolean isPersist() {
		return persist;
	}

	public void setPersist(boolean persist) {
		this.persist = persist;
	}

	public boolean isForceReferenceUpdate() {
		return forceReferenceUpdate;
	}

	public void setForceReferenceUpdate(boolean forceReferenceUpdate) {
		this.forceReferenceUpdate = forceReferenceUpdate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFirstMPIID() {
		return firstMPIID;
	}

	public void setFirstMPIID(String firstMPIID) {
		this.firstMPIID = firstMPIID;
	}

	@Override
	public String toString() {
		return "[action=" + action + ",persist=" + persist + ",firstMPIID=" + firstMPIID + ",person=" + person + "]";
	}
}

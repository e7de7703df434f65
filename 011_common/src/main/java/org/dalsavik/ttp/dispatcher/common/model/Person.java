package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;
import java.util.Date;

import org.evrinor.dalsavik.ganimed.common.model.Gender;

/**
 * A patient as the dispatcher hands it to and gets it from the patient index. The gender is the
 * enum of the message model, the same the patient index uses.
 */
public class Person implements Serializable {

	private static final long serialVersionUID = -2290574914468186813L;

	/**
	 * Outcome of the last patient index call for this person.
	 */
	public enum ResultInfo {
		MATCH, PERFECT_MATCH, CRITICAL_MATCH, NO_MATCH, NO_MATCHABLE_ERROR, NO_PERSON_FOUND, NO_MPIID_FOR_UPDATE,
		DIFFERENT_PERSON_GROUP_FOR_UPDATE, OLD_UPDATE_ERROR, ADD_PERSON_ERROR, UNDEFINED
	}

	private String firstName;
	private String lastName;
	private Date birthDate;
	private String birthPlace;
	private Gender gender;
	private MPIID mpiid;
	private ResultInfo resultInfo;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public MPIID getMpiid() {
		return mpiid;
	}

	public void setMpiid(MPIID mpiid) {
		this.mpiid = mpiid;
	}

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	@Override
	public String toString() {
		return "[firstName=" + firstName + ",lastName=" + lastName + ",birthDate=" + birthDate + ",birthPlace=" + birthPlace
				+ ",gender=" + gender + ",mpiid=" + mpiid + ",resultInfo=" + resultInfo + "]";
	}
}

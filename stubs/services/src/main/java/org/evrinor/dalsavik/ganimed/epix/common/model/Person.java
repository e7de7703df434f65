// Stand-in for the patient index's API (outside product, see README "Stand-ins"): a person with
// the demographic data the index matches on.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;
import java.util.Date;

import org.evrinor.dalsavik.ganimed.common.model.Gender;

public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private Date birthDate;
	private String birthPlace;
	private Gender gender;
	private Identifier mpiid;
	private Date originDate;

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

	public Identifier getMpiid() {
		return mpiid;
	}

	public void setMpiid(Identifier mpiid) {
		this.mpiid = mpiid;
	}

	public Date getOriginDate() {
		return originDate;
	}

	public void setOriginDate(Date originDate) {
		this.originDate = originDate;
	}
}

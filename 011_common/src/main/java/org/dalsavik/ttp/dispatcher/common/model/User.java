/*
 * A plain bean for the user a session acts for, with id, username, names, title and role.
 * getUserConcat builds the form that goes into the audit.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;

/**
 * The user a {@link DispatcherSession} acts for.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 6158417380562364781L;
	private String id;
	private String username;
	private String firstName;
	private String lastName;
	private String title;
	private String role;

	/**
	 * The user as written to the audit, id and username joined by '|', e.g. "1|ab".
	 */
	public String getUserConcat() {
		// A null part prints as "null". For example, id null and username "ab" give "null|ab".
		return id + "|" + username;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}

/*
 * Immutable signer id made of an id type and an id. equals and hashCode both use the two fields,
 * so it can serve as a set or map key.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An id of a consent signer with its id type. Equal when type and id are equal.
 */
public class SignerId implements Serializable, Cloneable {

	private static final long serialVersionUID = -7415624263245095530L;
	private final String idType;
	private final String id;

	public SignerId(String idType, String id) {
		this.idType = idType;
		this.id = id;
	}

	public String getIdType() {
		return idType;
	}

	public String getId() {
		return id;
	}

	@Override
	public Object clone() {
		// Both fields are final Strings, so a new instance with the same values is a full copy;
		// super.clone is not used.
		return new SignerId(idType, id);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SignerId)) {
			return false;
		}
		SignerId other = (SignerId) o;
		return Objects.equals(idType, other.idType) && Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idType, id);
	}

	@Override
	public String toString() {
		// For example, type "pid" and id "42" give "pid:42".
		return idType + ":" + id;
	}
}

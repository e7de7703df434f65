// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// one id of a signer (id type and value).
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.Objects;

public class SignerIdDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idType;
	private String id;

	public SignerIdDTO() {
	}

	public SignerIdDTO(String idType, String id) {
		this.idType = idType;
		this.id = id;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SignerIdDTO)) {
			return false;
		}
		SignerIdDTO other = (SignerIdDTO) o;
		return Objects.equals(idType, other.idType)
				&& Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idType, id);
	}

	@Override
	public String toString() {
		return idType + "/" + id;
	}
}

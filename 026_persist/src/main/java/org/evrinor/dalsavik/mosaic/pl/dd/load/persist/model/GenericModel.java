package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

/**
 * Base of the data dictionary entities: the generated id, the DTO cached by the DAOs, and the
 * empty-string mapping (Oracle stores "" as NULL, so "" is written as " " and read back as "").
 */
@MappedSuperclass
public abstract class GenericModel implements Serializable {
	private static final long serialVersionUID = -4459520867214620461L;

	// DDServiceCore reads the column name of this field by reflection, so it keeps its name and @Column.
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "dd_id")
	@TableGenerator(name = "dd_id", table = "dd_id_generator", allocationSize = 100)
	@Column(name = "id", nullable = false)
	private Long id;

	@Transient
	private Object cachedObject;

	public Long getId() {
		return id;
	}

	protected void setId(Long id) {
		this.id = id;
	}

	public Object getCachedObject() {
		return cachedObject;
	}

	public void setCachedObject(Object cachedObject) {
		this.cachedObject = cachedObject;
	}

	public static String getWorkaroundOracleEmptyStringAsNull(String value) {
		return " ".equals(value) ? "" : value;
	}

	public static String setWorkaroundOracleEmptyStringAsNull(String value) {
		return "".equals(value) ? " " : value;
	}
}

/*
 * Base for the consent model classes, holding their extern properties as one string plus the
 * converter that reads and writes it. The converter defaults to the CSV one.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.dalsavik.ttp.dispatcher.common.util.CsvStringPropertiesConverter;
import org.dalsavik.ttp.dispatcher.common.util.IStringPropertiesConverter;

/**
 * Base of the consent model classes: their extern properties as one string, and the converter
 * that reads and writes that string.
 */
public abstract class PropertyModel implements Serializable {

	private static final long serialVersionUID = -5003925451707474853L;
	private String properties;
	/**
	 * Transient, so it is not written on serialization. readObject puts a new CSV converter back,
	 * which means a different converter set through setPropConverter does not survive
	 * deserialization.
	 */
	private transient IStringPropertiesConverter propConverter = new CsvStringPropertiesConverter();

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public IStringPropertiesConverter getPropConverter() {
		return propConverter;
	}

	public void setPropConverter(IStringPropertiesConverter propConverter) {
		this.propConverter = propConverter;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Must run first to restore the non-transient fields from the stream before the converter
		// is rebuilt.
		in.defaultReadObject();
		propConverter = new CsvStringPropertiesConverter();
	}
}

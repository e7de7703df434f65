/*
 * Pairs one language code with a text and writes it as an element whose LanguageCodeRef attribute
 * names the code by ID and whose text content is the value. With XmlAccessType.NONE, only the two
 * annotated fields are mapped.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlValue;

/**
 * Datamodel for the map that associates language codes with corresponding
 * descriptions or comments.
 * 
 */
@XmlAccessorType(XmlAccessType.NONE)
public class LanguageResourceContainerDTO implements Serializable
{
    private static final long serialVersionUID = 3961980676398949812L;

    @XmlAttribute(name = "LanguageCodeRef")
    @XmlIDREF
    private LanguageCodeDTO key;

    @XmlValue
    private String value;

	/**
	 * The clone has no key; only the text is copied.
	 */
	public LanguageResourceContainerDTO shallowclone()
	{
		LanguageResourceContainerDTO clone = new LanguageResourceContainerDTO();

		if (value != null)
			clone.setValue(new String(value));

		return clone;
	}

	/**
	 * Unlike dependentclone, the key becomes a separate LanguageCodeDTO copy rather than the
	 * shared code object.
	 */
	public LanguageResourceContainerDTO deepclone()
	{
		LanguageResourceContainerDTO clone = new LanguageResourceContainerDTO();

		if (value != null)
			clone.setValue(new String(value));
		if (key != null)
			clone.setKey(key.deepclone());

		return clone;
	}

	/**
	 * Returns this instance; the value is replaced by an equal new String and the key by its
	 * dependentclone, which is the same LanguageCodeDTO, so the entry's content does not change.
	 */
	public LanguageResourceContainerDTO dependentclone()
	{
		LanguageResourceContainerDTO clone = this;

		if (value != null)
			clone.setValue(new String(value));
		if (key != null)
			clone.setKey(key.dependentclone());

		return clone;
	}

    /**
     * @return the key
     */
    public LanguageCodeDTO getKey()
    {
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(LanguageCodeDTO key)
    {
        this.key = key;
    }

    /**
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }

	/**
	 * Compares by content: returns true when the texts match exactly and both keys have the same
	 * code, for example text Name with code en against text Name with code en. Values must be
	 * non-null on both sides, and when they are equal the keys and their codes must also be
	 * non-null, or compareTo throws NullPointerException.
	 */
	public boolean analog(LanguageResourceContainerDTO other)
	{
		return (value.compareTo(other.getValue()) == 0) && (key.getCode().compareTo(other.getKey().getCode()) == 0);
	}

    @Override
    public String toString()
    {
        return "LanguageResourceContainerDTO [key=" + key + ", value=" + value + "]";
    }

}

package org.evrinor.dalsavik.ganimed.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * gender object
 *
 */
@XmlType(name = "Gender")
@XmlEnum(String.class)
public enum Gender implements Serializable
{
	/** male gender */
	@XmlEnumValue("m")
	M("m"),
	
	/** female gender */
	@XmlEnumValue("f")
	F("f"),
	
	/** other gender */
	@XmlEnumValue("o")
	O("o"),
	
	/** unknown gender */
	@XmlEnumValue("u")
	U("u");

    /**
     * Fixed at construction; the single-letter code each constant carries, the same one used in
     * the XML.
     */
    private final String value;

    Gender(String v) {
        value = v;
    }

    /**
     * returns the value of the enum constant
     * @return value
     */
    public String value() 
    {
        return value;
    }

    /**
     * get the enum constant for the given value
     * @param v value
     * @return gender object having the passed value
     */
    public static Gender fromValue(String v) 
    {
        for (Gender c: Gender.values()) 
        {
            // Case-sensitive match, and a null argument equals no value, so "M" or null falls
            // through to the exception.
            if (c.value.equals(v)) 
            {
                return c;
            }
        }
        // Any string other than m, f, o or u ends here; the message is the rejected value itself.
        throw new IllegalArgumentException(v);
    }
}

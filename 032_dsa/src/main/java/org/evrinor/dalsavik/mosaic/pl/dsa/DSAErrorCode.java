/*
 * Holds a numeric DAO-service error code and maps it to a fixed English text. JAXB binds the class
 * by its fields as an ErrorCode type with code and message elements. The code is UNDEFINED (-1)
 * until the int constructor or setCode sets it. getMessage derives the text from the code on every
 * call, and the static getMessage(int) puts a code in a temporary instance so it can reuse that
 * switch.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Error codes of the DAO service with their messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorCode", namespace = "http://www.mosaic.dalsavik.evrinor.org/pl/dsa/load/persist", propOrder =
{ "code", "message" })
public class DSAErrorCode implements Serializable
{
    private static final long serialVersionUID = -6804526885018872826L;

    // Starts as UNDEFINED, so an instance built with the no-arg constructor reports "Undefined
    // error" rather than the OK text for 0.
    protected int code = UNDEFINED;

    // Declared required in the XML type; setMessage writes it, while getMessage reads code
    // instead.
    @XmlElement(required = true)
    protected String message;

    // Codes run contiguously from -1 to 10, and each has a matching *_MSG text below and a case in
    // getMessage, so a new code needs all three.
    public static final int UNDEFINED = -1;
    public static final int OK = 0;
    public static final int PERSISTENCE_ERROR = 1;
    public static final int NON_UNIQUE_RESULT = 2;
    public static final int TIME_OUT = 3;
    public static final int IMPLEMENTATION_ERROR = 4;
    public static final int ILLEGAL_ARGUMENT = 5;
    public static final int NO_RESULT = 6;
    public static final int INVALID_DTO = 7;
    public static final int NO_MATCHING_DTO = 8;
    public static final int MISSING_KEY_IN_DTO = 9;
    public static final int MISSING_DDREF_IN_DTO = 10;

    public static final String UNDEFINED_MSG = "Undefined error";
    public static final String OK_MSG = "OK";
    public static final String PERSTISTENCE_ERR_MSG = "Data access object error";
    public static final String NON_UNIQUE_RESULT_MSG = "Non unique request result";
    public static final String TIME_OUT_MSG = "Timeout during execution";
    public static final String IMPLEMENTATION_ERROR_MSG = "Wrong implementation";
    public static final String ILLEGAL_ARGUMENT_MSG = "Illegal argument (e.g. null reference)";
    public static final String NO_RESULT_MSG = "No result";
    public static final String INVALID_DTO_MSG = "invalid DTO";
    public static final String NO_MATCHING_DTO_MSG = "DTO does not match to persistence context";
    public static final String MISSING_KEY_IN_DTO_MSG = "DTO has no or null key, e.g. name (must be unique and not null)";
    public static final String MISSING_DDREF_IN_DTO_MSG = "Entity or Value does not have a DD reference";

    // The no-arg constructor lets JAXB create instances when unmarshalling; code keeps its
    // UNDEFINED default.
    public DSAErrorCode()
    {
    }

    public DSAErrorCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    // Accepts any int without checks; a value outside -1..10 falls through to the default branch
    // of getMessage.
    public void setCode(int value)
    {
        this.code = value;
    }

    /**
     * Returns the fixed message for the current code; the stored message field is not used.
     */
    public String getMessage()
    {
        switch (this.code)
        {
        case UNDEFINED:
            return UNDEFINED_MSG;
        case OK:
            return OK_MSG;
        case PERSISTENCE_ERROR:
            return PERSTISTENCE_ERR_MSG;
        case NON_UNIQUE_RESULT:
            return NON_UNIQUE_RESULT_MSG;
        case TIME_OUT:
            return TIME_OUT_MSG;
        case IMPLEMENTATION_ERROR:
            return IMPLEMENTATION_ERROR_MSG;
        case ILLEGAL_ARGUMENT:
            return ILLEGAL_ARGUMENT_MSG;
        case NO_RESULT:
            return NO_RESULT_MSG;
        case INVALID_DTO:
            return INVALID_DTO_MSG;
        case NO_MATCHING_DTO:
            return NO_MATCHING_DTO_MSG;
        case MISSING_KEY_IN_DTO:
            return MISSING_KEY_IN_DTO_MSG;
        case MISSING_DDREF_IN_DTO:
            return MISSING_DDREF_IN_DTO_MSG;
        // An unknown code gets the undefined text plus its number, so code 42 yields "Undefined
        // error for ErrorCode 42".
        default:
            return UNDEFINED_MSG + " for ErrorCode " + Integer.toString(this.code);
        }
    }

    public void setMessage(String value)
    {
        this.message = value;
    }

    // Static lookup for callers holding a bare int: it builds a throwaway instance with that code
    // and returns its derived text, so getMessage(3) gives "Timeout during execution".
    public static String getMessage(int cd)
    {
        DSAErrorCode ec = new DSAErrorCode(cd);
        return ec.getMessage();
    }
}

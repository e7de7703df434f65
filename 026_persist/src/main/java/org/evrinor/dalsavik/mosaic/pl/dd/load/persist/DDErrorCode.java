/*
 * Pairs an integer error code with a fixed English message and lets it travel as the XML type
 * ErrorCode in the persist namespace. JAXB reads the fields directly, so code and message are
 * written in that order, with message required. getMessage does not return the stored message
 * field but picks a text by switching on code. The static getMessage(int) wraps a code in a
 * throwaway instance to reuse that switch, and a new instance starts at -1, which is UNDEFINED.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "ErrorCode",
          namespace = "http://www.mosaic.dalsavik.evrinor.org/pl/dd/load/persist", propOrder = { "code",
                                                                                           "message"
          } )
public class DDErrorCode implements Serializable {

    private static final long serialVersionUID = 3107715468464868406L;

    // Starts at -1 so an instance built with the no-argument constructor, for example by JAXB,
    // reports UNDEFINED until a code is set.
    protected int code = -1;
    
    // Written to XML as set through setMessage, while getMessage computes its text from code
    // alone.
    @XmlElement( required = true )
    protected String message;

    // Codes run from -1 to 9 and getMessage has one case for each; any other value falls to its
    // default branch.
    public static final int UNDEFINED = -1;
    public static final int OK = 0;
    public static final int PERSISTENCE_ERROR = 1;
    public static final int NON_UNIQUE_RESULT = 2;
    public static final int TIME_OUT = 3;
    public static final int IMPLEMENTATION_ERROR = 4;
    public static final int ILLEGAL_ARGUMENT = 5;
    public static final int NO_RESULT = 6;
    public static final int MISSING_REFERENCE = 7;
    public static final int PPROCESSOR_ERROR = 8;
    public static final int PPROCESSOR_MODULE_ERR = 9;

    
    
    public static final String UNDEFINED_MSG = "Undefined error";
    public static final String OK_MSG = "OK";
    public static final String PERSTISTENCE_ERR_MSG = "Data access object error";
    public static final String NON_UNIQUE_RESULT_MSG = "Non unique request result";
    public static final String TIME_OUT_MSG = "Timeout during execution";
    public static final String IMPLEMENTATION_ERROR_MSG = "Wrong implementation";
    public static final String ILLEGAL_ARGUMENT_MSG = "Illegal argument (e.g. null reference)";
    public static final String NO_RESULT_MSG = "No result";
    public static final String MISSING_REFERENCE_MSG = "Missing reference";
    public static final String PPROCESSOR_ERROR_MSG = "PostProcessor error";
    public static final String PPROCESSOR_MODULE_ERR_MSG = "PostProcessor-Module error";
    
    
    
    public DDErrorCode() {}

    public DDErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public String getMessage() {
        switch (code) {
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
            case MISSING_REFERENCE:
            	return MISSING_REFERENCE_MSG;
            case PPROCESSOR_ERROR:
            	return PPROCESSOR_ERROR_MSG;
            case PPROCESSOR_MODULE_ERR:
            	return PPROCESSOR_MODULE_ERR_MSG;
            // Unknown codes keep their number in the text, e.g. code 42 gives "Undefined error for
            // ErrorCode 42".
            default:
                return String.valueOf(UNDEFINED_MSG + " for ErrorCode "
                        + code);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    // Turns a bare code into its text without the caller keeping an instance, e.g. getMessage(3)
    // returns "Timeout during execution".
    public static String getMessage(int code) {
    	DDErrorCode ec = new DDErrorCode(code);
    	return ec.getMessage();
    }



}

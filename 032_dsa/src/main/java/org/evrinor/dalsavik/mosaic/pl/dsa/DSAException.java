package org.evrinor.dalsavik.mosaic.pl.dsa;

import javax.xml.ws.WebFault;

/**
 * Error of the data store access; carries a {@link DSAErrorCode}, which is also the SOAP fault
 * info of {@link DSAInterface}.
 */
@WebFault(name = "ErrorCode", targetNamespace = "http://www.mosaic.dalsavik.evrinor.org/pl/dsa/load/persist")
public class DSAException extends Exception
{
    private static final long serialVersionUID = 3126547815238740812L;

    private DSAErrorCode faultInfo;

    public DSAException(int code)
    {
        this(code, null, null);
    }

    public DSAException(int code, String message)
    {
        this(code, message, null);
    }

    // Without a text the message is the one of the code.
    public DSAException(int code, String message, Throwable cause)
    {
        super(message != null ? message : DSAErrorCode.getMessage(code), cause);
        this.faultInfo = new DSAErrorCode(code);
    }

    // JAX-WS: builds the exception from a received fault
    public DSAException(String message, DSAErrorCode faultInfo)
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public DSAException(String message, DSAErrorCode faultInfo, Throwable cause)
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public DSAErrorCode getFaultInfo()
    {
        return faultInfo;
    }
}

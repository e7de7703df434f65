package org.evrinor.dalsavik.mosaic.pl.dd.load.persist;

import javax.xml.ws.WebFault;

/**
 * Error of the data dictionary persistence and services. The code is one of the {@link DDErrorCode}
 * constants; without an own message the text of the code is used. As the fault of the DD web
 * service the code travels as fault info of type "ErrorCode".
 */
@WebFault(name = "DDException", targetNamespace = "http://www.mosaic.dalsavik.evrinor.org/pl/dd/load/persist")
public class DDException extends Exception {
	private static final long serialVersionUID = -3364850409318542307L;

	private DDErrorCode faultInfo;

	public DDException(int code) {
		this(code, DDErrorCode.getMessage(code), null);
	}

	public DDException(int code, Throwable cause) {
		this(code, DDErrorCode.getMessage(code), cause);
	}

	public DDException(int code, String message, Throwable cause) {
		super(message != null ? message : DDErrorCode.getMessage(code), cause);
		this.faultInfo = new DDErrorCode(code);
		this.faultInfo.setMessage(getMessage());
	}

	public DDException(String message, DDErrorCode faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public DDException(String message, DDErrorCode faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	public DDErrorCode getFaultInfo() {
		return faultInfo;
	}
}

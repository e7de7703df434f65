// Stand-in for the patient index's API (outside product, see README "Stand-ins"): the outcome code
// of one request entry.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;

public class ErrorCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;

	public ErrorCode() {
	}

	public ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

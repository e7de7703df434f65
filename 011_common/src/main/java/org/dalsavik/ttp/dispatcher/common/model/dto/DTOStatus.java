/*
 * Outcome of a dispatcher message: OK by default, and ERROR once an error sets it.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

public enum DTOStatus {
	OK, ERROR
}

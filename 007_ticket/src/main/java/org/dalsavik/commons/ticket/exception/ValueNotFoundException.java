/*
 * Checked exception with no added state, declared by the ITicketSystem get lookup by id.
 */
package org.dalsavik.commons.ticket.exception;

public class ValueNotFoundException extends Exception {


	private static final long serialVersionUID = -2896709401291169334L;
}

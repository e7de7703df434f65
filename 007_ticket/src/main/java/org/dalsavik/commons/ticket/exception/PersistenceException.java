/*
 * Checked exception with no added state, declared by ITicketSystem's saveTicket and updateTicket.
 */
package org.dalsavik.commons.ticket.exception;

public class PersistenceException extends Exception {


	private static final long serialVersionUID = 8950594177578139042L;
}

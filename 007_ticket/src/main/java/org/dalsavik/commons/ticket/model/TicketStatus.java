/*
 * Lists the six states a ticket can hold; Ticket starts at NEW.
 */
package org.dalsavik.commons.ticket.model;

public enum TicketStatus {

	NEW, OPEN, CLOSED, ASSIGNED, IN_PROCESS, SOLVED

}

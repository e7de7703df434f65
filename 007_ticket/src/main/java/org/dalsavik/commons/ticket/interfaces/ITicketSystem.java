/*
 * Declares the contract for storing and querying tickets. Save and update take a Ticket, return a
 * Long and may fail with PersistenceException. get looks a ticket up by a Long id and may fail
 * with ValueNotFoundException. The list queries filter by sender, category, status or their
 * combinations and declare no checked exceptions.
 */
package org.dalsavik.commons.ticket.interfaces;

import java.util.List;

import org.dalsavik.commons.ticket.exception.PersistenceException;
import org.dalsavik.commons.ticket.exception.ValueNotFoundException;
import org.dalsavik.commons.ticket.model.Sender;
import org.dalsavik.commons.ticket.model.Ticket;
import org.dalsavik.commons.ticket.model.TicketStatus;

public interface ITicketSystem {

	public Long saveTicket(Ticket ticket) throws PersistenceException;
	
	public Ticket get(Long id) throws ValueNotFoundException;
	
	public List<Ticket> getTicketsBySender(Sender sender);
	
	public List<Ticket> getAllTickets();
	
	public List<Ticket> getTicketsByCategory(String category);
	
	public List<Ticket> getTicketsByStatus(TicketStatus status);
	
	public List<Ticket> getTicketsByStatusAndCategory(TicketStatus status, String category);
	
	public List<Ticket> getTicketsByStatusAndCategoryAndSender(TicketStatus status, String category, Sender sender);
	
	public List<Ticket> getTicketsByCategoryAndSender(String category, Sender sender);
	
	public Long updateTicket(Ticket ticket) throws PersistenceException;
	
}

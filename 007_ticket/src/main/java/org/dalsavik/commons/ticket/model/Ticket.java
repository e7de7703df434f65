/*
 * Models one ticket with a body, a sender, an optional header and category, a status, a string map
 * of extra data, and an id that stays null until setId is called.
 */
package org.dalsavik.commons.ticket.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Ticket {

	private Date creationDate;
	private String ticketBody;
	private String ticketHeader;
	private String category;
	private Long id;
	private TicketStatus status;
	private Map<String, String> additionalData = new HashMap<String, String>();
	private Sender sender;

	/**
	 * Sets the creation time from the current clock and starts every ticket at NEW; the date has
	 * no setter.
	 */
	public Ticket(Sender sender, String ticketBody) {
		this.ticketBody   = ticketBody;
		this.sender = sender;
		this.creationDate = new Date();
		this.status = TicketStatus.NEW;
	}

	public Ticket addAdditionalData(String key, String value) {
		this.additionalData.put(key, value);
		return this;
	}

	/**
	 * Returns the live map, so changes made through it show up on the ticket.
	 */
	public Map<String, String> getAdditionalData() {
		return additionalData;
	}

	public String getTicketBody() {
		return ticketBody;
	}

	public void setTicketBody(String ticketBody) {
		this.ticketBody = ticketBody;
	}

	public String getTicketHeader() {
		return ticketHeader;
	}

	public void setTicketHeader(String ticketHeader) {
		this.ticketHeader = ticketHeader;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Sender getSender() {
		return sender;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public TicketStatus getStatus() {
		return status;
	}

	public void setStatus(TicketStatus status) {
		this.status = status;
	}

	/**
	 * Replaces the map outright, so later addAdditionalData calls write into this map, and a null
	 * map makes them throw NullPointerException.
	 */
	public void setAdditionalData(Map<String, String> additionalData) {
		this.additionalData = additionalData;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}

/*
 * Holds a sender's name, a settable id and string properties; Ticket refers to it, and
 * ITicketSystem filters by it.
 */
package org.dalsavik.commons.ticket.model;

import java.util.HashMap;
import java.util.Map;

public class Sender {

		private Long id;
		
		private String senderName;
		
		protected Map<String,String> senderProperties = new HashMap<String,String>();
		
		/**
		 * Stores the given map itself, so addProperty writes into the caller's map, and a null map
		 * makes addProperty throw.
		 */
		public Sender(String senderName, Map<String,String> senderProperties) {
			this.senderName = senderName;
			this.senderProperties = senderProperties;
		}
		
		public String getSenderName() {
			return senderName;
		}

		public Map<String, String> getSenderProperties() {
			return senderProperties;
		}

		public Sender addProperty(String key, String value) {
			this.senderProperties.put(key, value);
			return this;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}
}

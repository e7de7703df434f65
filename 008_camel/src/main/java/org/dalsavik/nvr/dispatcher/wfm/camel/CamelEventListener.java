/*
 * Camel event notifier that records when each exchange is created, drops that record when the
 * exchange completes or fails, and copies a correlation id from DispatcherDto bodies into the
 * logging MDC. notify dispatches on the event type, and doStart sets the ignore flags that decide
 * which events reach it. The exchanges map is the only state shared across calls; it is keyed by
 * exchange id, so concurrent exchanges each touch their own entry.
 */
package org.dalsavik.nvr.dispatcher.wfm.camel;

import java.util.Calendar;
import java.util.EventObject;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.camel.management.event.ExchangeCompletedEvent;
import org.apache.camel.management.event.ExchangeCreatedEvent;
import org.apache.camel.management.event.ExchangeFailedEvent;
import org.apache.camel.management.event.ExchangeSendingEvent;
import org.apache.camel.support.EventNotifierSupport;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.services.ISessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

@Named
public class CamelEventListener extends EventNotifierSupport {

	/**
	 * Exchange id mapped to its creation time in epoch milliseconds. Entries are added on creation
	 * and removed on completion or failure, so an exchange that never finishes keeps its entry.
	 */
	volatile ConcurrentHashMap<String, Long> exchanges = new ConcurrentHashMap<>();
	Logger logger = LoggerFactory.getLogger(this.getClass());

	@Inject
	ISessionManager sManager;

	@Override
	public boolean isEnabled(final EventObject event) {
		// Every event passes here; filtering is left to the ignore flags set in doStart.
		return true;
	}

	@Override
	public void notify(final EventObject event) throws Exception {
		if (event instanceof ExchangeCreatedEvent) {
			final ExchangeCreatedEvent e = (ExchangeCreatedEvent) event;
			this.exchanges.put(e.getExchange().getExchangeId(), Calendar.getInstance().getTimeInMillis());

		} else if (event instanceof ExchangeCompletedEvent) {
			final ExchangeCompletedEvent e = (ExchangeCompletedEvent) event;
			final String exId = e.getExchange().getExchangeId();
			if (this.exchanges.containsKey(exId)) {

				// Elapsed milliseconds since creation, e.g. created at 1000 and completed at 1250
				// gives 250; the containsKey guard skips exchanges with no recorded creation.
				final Long time = Calendar.getInstance().getTimeInMillis() - this.exchanges.get(exId);
				this.exchanges.remove(exId);

			}
		} else if (event instanceof ExchangeFailedEvent) {
			// A failure removes the entry without timing it; remove on an unknown id does nothing.
			this.exchanges.remove(((ExchangeFailedEvent) event).getExchange().getExchangeId());
		} else if (event instanceof ExchangeSendingEvent) {
			// Sending events fire before each endpoint call. When the body is a DispatcherDto with
			// dispatcher.mdc.id in its extData, that value goes under MDC key mdc, which slf4j
			// keeps per thread, so later log lines on the sending thread carry it. Sent events are
			// enabled too but match no branch here.
			if (((ExchangeSendingEvent) event).getExchange().getIn().getBody() instanceof DispatcherDto) {
				DispatcherDto dto = (DispatcherDto) ((ExchangeSendingEvent) event).getExchange().getIn().getBody();
				if (dto.getExtData().containsKey("dispatcher.mdc.id")) {
					MDC.put("mdc", dto.getExtData().get("dispatcher.mdc.id").toString());
				}
			}
		}
	}

	@Override
	protected void doStart() throws Exception {
		// Only exchange created, completed, failed, sent and sending events reach notify.
		setIgnoreCamelContextEvents(true);
		setIgnoreServiceEvents(true);
		setIgnoreRouteEvents(true);
		setIgnoreExchangeCreatedEvent(false);
		setIgnoreExchangeCompletedEvent(false);
		setIgnoreExchangeFailedEvents(false);
		setIgnoreExchangeRedeliveryEvents(true);
		setIgnoreExchangeSentEvents(false);
		setIgnoreExchangeSendingEvents(false);

	}

	@Override
	protected void doStop() throws Exception {

	}

}

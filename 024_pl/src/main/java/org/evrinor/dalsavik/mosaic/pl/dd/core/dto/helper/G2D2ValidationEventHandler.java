/*
 * Turns each JAXB validation event into one log line and answers JAXB's continue-or-stop question
 * by severity. When the event has a locator, its line, column and object are appended to the
 * message.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;

import org.apache.log4j.Logger;

/**
 * Logs every JAXB validation event. Warnings let the (un)marshalling go on, errors and fatal errors
 * stop it.
 */
public class G2D2ValidationEventHandler implements ValidationEventHandler {
	private final Logger logger = Logger.getLogger(getClass().getSimpleName());

	@Override
	public boolean handleEvent(ValidationEvent event) {
		ValidationEventLocator locator = event.getLocator();
		String where = locator == null ? "" : " (line " + locator.getLineNumber() + ", column " + locator.getColumnNumber()
				+ (locator.getObject() != null ? ", object " + locator.getObject() : "") + ")";
		if (event.getSeverity() == ValidationEvent.WARNING) {
			logger.warn(event.getMessage() + where);
			return true;
		}
		// Any severity other than WARNING lands here. The linked exception is logged as the
		// throwable, so its stack trace ends up in the log.
		logger.error(event.getMessage() + where, event.getLinkedException());
		// Returning false makes JAXB end the current unmarshal or marshal with an exception.
		return false;
	}
}

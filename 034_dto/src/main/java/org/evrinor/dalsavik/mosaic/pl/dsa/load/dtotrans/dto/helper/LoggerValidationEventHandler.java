/*
 * Formats each JAXB validation event with its location and logs it through the injected logger.
 * Warnings and errors return true, so (un)marshalling goes on; any other severity returns false
 * and stops it.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;

import org.slf4j.Logger;

/**
 * Reports JAXB validation events through the given logger; only a fatal error stops the
 * (un)marshalling.
 */
public class LoggerValidationEventHandler implements ValidationEventHandler
{
    private final Logger logger;

    public LoggerValidationEventHandler(Logger logger)
    {
	this.logger = logger;
    }

    @Override
    public boolean handleEvent(ValidationEvent event)
    {
	ValidationEventLocator locator = event.getLocator();
	String where = locator == null ? "" : " (line " + locator.getLineNumber() + ", column " + locator.getColumnNumber()
		+ (locator.getObject() != null ? ", object " + locator.getObject() : "") + ")";
	switch (event.getSeverity()) {
	case ValidationEvent.WARNING:
	    logger.warn("WARNING: " + event.getMessage() + where);
	    return true;
	case ValidationEvent.ERROR:
	    logger.error("ERROR: " + event.getMessage() + where, event.getLinkedException());
	    return true;
	// Every severity besides WARNING and ERROR lands here.
	default:
	    logger.error("FATAL_ERROR: " + event.getMessage() + where, event.getLinkedException());
	    return false;
	}
    }
}

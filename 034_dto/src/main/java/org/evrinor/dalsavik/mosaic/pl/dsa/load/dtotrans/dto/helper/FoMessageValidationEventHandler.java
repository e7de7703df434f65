package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper;

import org.slf4j.LoggerFactory;

/**
 * Validation event handler of the message (un)marshalling, logging under its own name.
 */
public class FoMessageValidationEventHandler extends LoggerValidationEventHandler
{
    public FoMessageValidationEventHandler()
    {
	super(LoggerFactory.getLogger(FoMessageValidationEventHandler.class));
    }
}

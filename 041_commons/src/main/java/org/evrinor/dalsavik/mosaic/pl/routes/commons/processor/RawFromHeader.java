/*
 * Camel processor that replaces the body with the text stored in the "original" header, which
 * RawToHeader saves, so a route can go back to its raw input after transforming it.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons.processor;

import javax.xml.bind.JAXBException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

public class RawFromHeader implements Processor {
	private static RawFromHeader instance = null;

	public static RawFromHeader getInstance() {
		if (instance == null) {
			instance = new RawFromHeader();
		}
		return instance;
	}

	@Override
	public void process(Exchange exchange) throws JAXBException {
		exchange.getIn().setBody(exchange.getIn().getHeader("original", String.class));
	}
}

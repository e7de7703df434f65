/*
 * Camel processor that copies the body, converted to a String, into the "original" header so that
 * RawFromHeader can later restore it as the body.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons.processor;

import javax.xml.bind.JAXBException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

public class RawToHeader implements Processor {
	private static RawToHeader instance = null;

	public static RawToHeader getInstance() {
		if (instance == null) {
			instance = new RawToHeader();
		}
		return instance;
	}

	@Override
	public void process(Exchange exchange) throws JAXBException {
		exchange.getIn().setHeader("original", exchange.getIn().getBody(String.class));
	}
}

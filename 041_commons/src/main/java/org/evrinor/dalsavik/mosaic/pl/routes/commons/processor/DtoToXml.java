/*
 * Camel processor that takes an ObservationContainerListDTO from the message body, marshals it to
 * indented XML text, and makes that text the new body. XmlToDto performs the reverse step.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons.processor;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper.FoMessageValidationEventHandler;

public class DtoToXml implements Processor {
	private static DtoToXml instance = null;

	public static DtoToXml getInstance() {
		if (instance == null) {
			instance = new DtoToXml();
		}
		return instance;
	}

	@Override
	public void process(Exchange exchange) throws JAXBException {
		StringWriter writer = new StringWriter();

		// Marshalling
		ObservationContainerListDTO obsContList = exchange.getIn().getBody(ObservationContainerListDTO.class);
		// The JAXB context is built on every call from the body's runtime class, so a subclass is
		// marshalled with its own bindings. If the body converts to null, getClass throws a
		// NullPointerException here.
		JAXBContext context = JAXBContext.newInstance(obsContList.getClass());
		Marshaller marshaller = context.createMarshaller();
		// Formatted output adds line breaks and indentation to the XML string.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setEventHandler(new FoMessageValidationEventHandler());
		marshaller.marshal(obsContList, writer);

		// After this line the body is a String, not the DTO.
		exchange.getIn().setBody(writer.toString());
	}
}

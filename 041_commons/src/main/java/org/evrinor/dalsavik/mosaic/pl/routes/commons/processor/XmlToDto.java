/*
 * Camel processor that parses the body text as XML into an ObservationContainerListDTO and makes
 * that object the new body. The static convert method does the parsing and can be called without
 * an exchange. Input flows through a StAX reader that is configured first and is then handed to
 * the JAXB unmarshaller.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons.processor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

public class XmlToDto implements Processor {
	private static XmlToDto instance = null;

	public static XmlToDto getInstance() {
		if (instance == null) {
			instance = new XmlToDto();
		}
		return instance;
	}

	@Override
	public void process(Exchange exchange) throws Exception {
		// A null String body makes convert throw a NullPointerException at getBytes.
		exchange.getIn().setBody(convert(exchange.getIn().getBody(String.class)));
	}

	public static ObservationContainerListDTO convert(String body) throws Exception {
		// The text is encoded as UTF-8 bytes because the stream reader is created from an
		// InputStream.
		InputStream fileStream = new ByteArrayInputStream(body.getBytes("UTF-8"));
		JAXBContext context = JAXBContext.newInstance(ObservationContainerListDTO.class);
		Unmarshaller unMarshaller = context.createUnmarshaller();
		// parse without DTDs or external entities
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader reader = inputFactory.createXMLStreamReader(fileStream);
		// The cast throws a ClassCastException if the root element does not unmarshal to this
		// type. Malformed XML surfaces as an exception from unmarshal.
		return (ObservationContainerListDTO) unMarshaller.unmarshal(reader);
	}
}

/*
 * Reads XML into a JAXB-bound object of type T, either from a classpath resource or from any input
 * stream. load finds the resource and closes it, and unmarshal does the parsing with a StAX
 * reader.
 */
package org.evrinor.dalsavik.ganimed.xml.bind;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLBindingUtil<T>
{
	public T load(Class<T> clazz, String fileName) throws Exception
	{
		// The leading slash resolves fileName from the classpath root rather than relative to this
		// class's package.
		InputStream is = getClass().getResourceAsStream("/" + fileName);

		if (is == null)
		{
			throw new FileNotFoundException("Cannot find resource: " + fileName);
		}

		try
		{
			return unmarshal(clazz, is);
		}
		finally
		{
			// The stream is closed even when unmarshalling throws.
			is.close();
		}
	}

	public T unmarshal(Class<T> clazz, InputStream is) throws JAXBException
	{
		JAXBContext ctx;
		// Builds the context from the class's package name, so that package must hold the JAXB
		// factory or index the context needs.
		ctx = JAXBContext.newInstance(clazz.getPackage().getName());
		Unmarshaller um = ctx.createUnmarshaller();

		// parse without DTDs and external entities
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try
		{
			XMLStreamReader reader = xif.createXMLStreamReader(is);
			// Passing clazz as the declared type lets the root element bind to T whatever its
			// element name.
			return um.unmarshal(reader, clazz).getValue();
		}
		catch (XMLStreamException e)
		{
			// Stream-reader failures are rethrown as JAXBException, so callers handle a single
			// exception type.
			throw new JAXBException(e);
		}
	}

}

/*
 * Serialises the container's DTO as indented XML with JAXB, to a UTF-8 file when a file name is
 * set and to standard output otherwise.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.outcoming.impl;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.evrinor.dalsavik.mosaic.pl.convert.outcoming.AbstractOutcoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper.G2D2ValidationEventHandler;

public class OutG2D2XmlWriter extends AbstractOutcoming {
	private DDContainer ddContainer;
	
	private String fileName;

	public OutG2D2XmlWriter() {}

	public OutG2D2XmlWriter(String fileName) {
		this.fileName = fileName;
	}

	private void writeXMLFile(String fileName, DDContainerDTO obj) throws Exception {
		obj.validate();
		JAXBContext context = null;

		context = JAXBContext.newInstance(obj.getClass());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setEventHandler(new G2D2ValidationEventHandler());

		OutputStreamWriter outStream = null;
		try {
			if (fileName != null) {
				outStream = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
			} else {
				// Standard output is written with the platform default charset, not UTF-8.
				outStream = new OutputStreamWriter(System.out);
			}
			marshaller.marshal(obj, outStream);
		} catch (Exception e) {
			// Any marshalling or file error is rethrown wrapped in a plain Exception.
			throw new Exception(e);
		} finally {
			// A file is closed, but System.out is only flushed so it stays open; errors raised
			// here are dropped.
			try {
				if (fileName != null) {
					outStream.close();
				} else {
					outStream.flush();
				}
			} catch (Exception ignore) {}
		}
	}

	@Override
	public void setDdContainer(DDContainerDTO ddContainerDTO) {
		ddContainer = new DDContainer(ddContainerDTO);
	}

	@Override
	public void startOutcomingTransform() throws Exception {
		// setDdContainer must have been called first; a null fileName sends the XML to standard
		// output.
		writeXMLFile(fileName, ddContainer.getDdContainerDTO());
	}

	public DDContainerDTO getDdContainer() {
		return ddContainer.getDdContainerDTO();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}

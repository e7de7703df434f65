/*
 * Writes a DDContainerDTO as formatted XML through JAXB, to a named file or to standard output
 * when no file name is set. The DTO is wrapped in a DDContainer by setDdContainer and unwrapped
 * again when startOutcomingTransform writes it, so setDdContainer has to run before the transform
 * starts.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.outcoming.impl;

import java.io.FileWriter;
import java.io.OutputStreamWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.evrinor.dalsavik.mosaic.pl.convert.outcoming.AbstractOutcoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper.G2D2ValidationEventHandler;

public class OutG2D2XmlWriter extends AbstractOutcoming{
	private DDContainer ddContainer;
	private String fileName;

	public OutG2D2XmlWriter(){
	};

	public OutG2D2XmlWriter(String fileName){
		this.fileName = fileName;
	}

	/**
	 * Validates the DTO before marshalling. The JAXB context is built from the object's runtime
	 * class, and any failure while opening or writing is rethrown wrapped in a plain Exception.
	 */
	private void writeXMLFile(String fileName, DDContainerDTO obj) throws Exception {
	
		obj.validate();

		JAXBContext context = JAXBContext.newInstance(obj.getClass());

		Marshaller marshaller = context.createMarshaller();;
		marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE); //just for pretty print
		marshaller.setEventHandler(new G2D2ValidationEventHandler());

		OutputStreamWriter outStream = null;
		try {
			// A null file name selects System.out instead of a file.
			if (fileName != null) {
				outStream = new FileWriter(fileName);
			} else {
				outStream = new OutputStreamWriter(System.out);
			}
			marshaller.marshal(obj, outStream);
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			// Errors on close are ignored so that they do not replace an exception thrown by the
			// write.
			try {
				outStream.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	@Override
	public void setDdContainer(DDContainerDTO ddContainerDTO) {
		this.ddContainer = new DDContainer(ddContainerDTO);
	}

	@Override
	public void startOutcomingTransform() throws Exception {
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

package org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.evrinor.dalsavik.mosaic.pl.convert.incoming.AbstractIncoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper.G2D2ValidationEventHandler;

/**
 * 
 * This subclass will read the data dictionary from XML file
 * 
 * 
 */
public class InG2D2XmlReader extends AbstractIncoming {

	public InG2D2XmlReader(String filePattern) throws Exception {
		setFilePattern(filePattern);
	}

	public InG2D2XmlReader(InputStream fileStream) throws Exception {
		setFileStream(fileStream);
	}

	public InG2D2XmlReader(ByteArrayInputStream fileStream) throws Exception {
		setFileStream(fileStream);
	}

	/**
	 * Each call replaces ddContainer, so when several files match, only the last one read
	 * successfully is kept.
	 */
	private void readXMLFile(Object file) throws Exception {
		JAXBContext context = JAXBContext.newInstance(DDContainerDTO.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		unmarshaller.setEventHandler(new G2D2ValidationEventHandler());

		// parser without DTD and external entity support
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// DTDs and external entities are turned off. Unmarshalling goes through this stream reader
		// so those settings apply.
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		DDContainerDTO ddContainerDto;

		if (file instanceof File) {
			// Files opened here are closed here. A stream passed in is left open for its owner to
			// close.
			try (InputStream in = new FileInputStream((File) file)) {
				ddContainerDto = (DDContainerDTO) unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(in));
			}
		} else if (file instanceof InputStream) {
			ddContainerDto = (DDContainerDTO) unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader((InputStream) file));
		} else {
			throw new Exception("unknown type: " + file.getClass().getSimpleName());
		}

		this.ddContainer = new DDContainer(ddContainerDto);
	}

	@Override
	public void startIncomingTransform() throws Exception {

		analyse();

		// 1. Read defined Element list and pre register to map
		this.ddContainer.preRegisterDTOs();
	}

	/**
	 * This method analyse the defined incoming resource or file
	 */
	private void analyse() {
		// A set stream takes precedence over the pattern. Stream read errors are thrown, file read
		// errors are logged.
		if (fileStream != null) {
			try {
				readXMLFile(fileStream);
			} catch (Exception e) {
				throw new IllegalStateException("Problem with stream", e);
			}
		} else if (!filePattern.isEmpty()) {
			// Several patterns may be joined with ';'. Each is expanded and matching directories
			// are skipped.
			for (String pattern : filePattern.split(";")) {
				for (File file : super.readFilePattern(pattern)) {
					if (!file.isDirectory()) {
						try {
							readXMLFile(file);
						} catch (Exception e) {
							logger.error("Problem with file: " + file.getName(), e);
						}
					}
				}
			}
		} else {
			logger.error("no file found");
		}
	}

	/**
	 * This method return the defined fileName
	 * 
	 * @return the file pattern
	 */
	public String getFileName() {
		// Same field as getFilePattern.
		return filePattern;
	}

	public void setFileName(String fileName) {
		this.filePattern = fileName;
	}
}

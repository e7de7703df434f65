package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.transformer;

import java.io.InputStream;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

/**
 * Base of the transformers that the transformer route builds from transformer.[name].classname: a
 * subclass turns one raw source file into an {@link ObservationContainerListDTO}. Subclasses need a
 * public no-arg constructor, or a String[] constructor when transformer.[name].parameter is set.
 */
public abstract class GenericTransformer {

	/** true: log a summary of each transformation */
	protected Boolean makeReport = false;

	public void setMakeReport(Boolean makeReport) {
		this.makeReport = makeReport;
	}

	/**
	 * Transforms a whole raw file.
	 * 
	 * @param in
	 *            the file content, UTF-8
	 * @param identifier
	 *            the file name
	 * @return the observations of the file
	 * @throws Exception
	 *             if the file cannot be transformed
	 */
	public abstract ObservationContainerListDTO whole_transform(InputStream in, String identifier) throws Exception;
}

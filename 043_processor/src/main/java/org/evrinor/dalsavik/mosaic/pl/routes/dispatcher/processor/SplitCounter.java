package org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.processor;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * This processor adds the index of a splitted file to the filename
 *
 */
public class SplitCounter implements Processor {

	private Boolean doCount = false;

	/**
	 * Constructor of {@link SplitCounter}
	 * 
	 * @param doCount true: Adds the line index of splitted file to the filename
	 */
	public SplitCounter(Boolean doCount) {
		this.doCount = doCount;
	}

	/*
	 * Processes on given exchange
	 * 
	 * @param exchange The exchange which has to be processed
	 */
	@Override
	public void process(Exchange exchange) throws Exception {

		String fileName = (String) exchange.getIn().getHeader("CamelFileName", String.class);
		// Inserts the split index before the last extension: "data.csv" at index 3 gives
		// "data.3.csv". Without counting, the result goes to FileNameForException and
		// CamelFileName stays. The name must contain a dot.
		exchange.getIn().setHeader(this.doCount ? "CamelFileName" : "FileNameForException",
				fileName.substring(0, fileName.lastIndexOf(".")) + "." + (String) exchange.getProperty("CamelSplitIndex", String.class) + fileName.substring(fileName.lastIndexOf(".")));
	}

}

package org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.processor;

import java.util.HashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * This processor splits CSV files line by line and adds the header of each file
 */
public class CsvSplitter implements Processor {

	/**
	 * Header line per file name, held from part zero until that file's last part.
	 */
	private HashMap<String, String> headerLineMap = new HashMap<String, String>();
	private String tokenize = null;

	/**
	 * Constructor of {@link CsvSplitter}
	 * 
	 * @param options Options of the splitter, may contain the line separator under the key "tokenize"
	 */
	public CsvSplitter(HashMap<String, String> options) {
		this.tokenize = options.getOrDefault("tokenize", "\n");
	}

	/*
	 * Processes and splits the given exchange
	 * 
	 * @param exchange The exchange/file which has to be split
	 */
	@Override
	public void process(Exchange exchange) throws Exception {
		String fileName = (String) exchange.getIn().getHeader("CamelFileName", String.class);
		String body = (String) exchange.getIn().getBody(String.class);
		Integer splitIndex = (Integer) exchange.getProperty("CamelSplitIndex", Integer.class);
		// Part zero carries the header; a part holding only the header gets a null body.
		if (splitIndex == 0) {
			headerLineMap.put(fileName, body.split(this.tokenize)[0].trim());
			if (body.trim().equals(headerLineMap.get(fileName))) {
				exchange.getIn().setBody(null);
			}
		} else {
			exchange.getIn().setBody(headerLineMap.get(fileName) + this.tokenize + body);
		}

		// Removed after the last part so entries don't pile up per file.
		if (exchange.getProperty("CamelSplitComplete", Boolean.class)) {
			headerLineMap.remove(fileName);
		}
	}

}

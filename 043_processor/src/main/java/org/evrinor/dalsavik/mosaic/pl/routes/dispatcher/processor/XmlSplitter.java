package org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.processor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * This processor splits XML files in subtrees and removes all other tags than the given subtree
 */
public class XmlSplitter implements Processor {

	private Pattern pattern = null;

	/**
	 * Constructor of {@link XmlSplitter}
	 * 
	 * @param splitTag Name of the root tag for the subtree which should be split by
	 */
	public XmlSplitter(String splitTag) {
		// Non-greedy and DOTALL, so each match runs from one opening tag to its nearest closing
		// tag, across lines.
		this.pattern = Pattern.compile("<" + splitTag + ".*?<\\/" + splitTag + ">", Pattern.DOTALL);
	}

	/*
	 * Processes the given exchange
	 * 
	 * @param exchange The exchange/file which has to be split
	 */
	@Override
	public void process(Exchange exchange) throws Exception {
		String body = (String) exchange.getIn().getBody(String.class);
		String original = (String) exchange.getIn().getHeader("original", String.class);

		Matcher m = pattern.matcher(original);
		// Every subtree except the one equal to this part's body is cut out, keeping the
		// surrounding document.
		while (m.find()) {
			if (!m.group().equals(body)) {
				original = original.replace(m.group(), "");
			}
		}
		exchange.getIn().setBody(original);
		exchange.getIn().removeHeader("original");
	}

}

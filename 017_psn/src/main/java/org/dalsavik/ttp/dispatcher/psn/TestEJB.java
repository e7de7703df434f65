/*
 * Runs a pseudonym round trip once, when the container constructs the bean. For a random value in
 * "domain1" it requests a pseudonym, validates it, resolves it back to a value and deletes the
 * entry.
 */
package org.dalsavik.ttp.dispatcher.psn;

import java.util.Random;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;

import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestEJB {

	Logger logger = LoggerFactory.getLogger(getClass());

	String domain = "domain1";

	private static final Random rand = new Random();

	@EJB
	private IPSNConnector connector;

	@PostConstruct
	public void startup() {
		try {
			// A random long, rendered as decimal text, serves as the input value.
			String value = new Long(rand.nextLong()).toString();
			final String psn = connector.getPseudonymFor(value, domain);

			logger.info("PSN-Service generated PSN: " + psn);
			logger.info("Check PSN result: " + connector.checkPSN(psn, domain));
			logger.info("OrigValue for psn '" + psn + "' is " + connector.getValueFor(psn, domain));
			logger.info("Deleting PSN-Entry");
			connector.deleteEntry(value, domain);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

}

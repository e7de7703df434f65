/*
 * Base for consent steps that holds the consent connector and configuration manager passed at
 * construction; volatile makes later reassignments visible across threads.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;

public class ConsentProcessor extends  CommonProcessor {
	protected volatile ICMConnector connector;
	protected volatile IConfigManager config;



	public ConsentProcessor(ICMConnector c, IConfigManager config) {
		this.connector = c;
		this.config = config;
	}

}

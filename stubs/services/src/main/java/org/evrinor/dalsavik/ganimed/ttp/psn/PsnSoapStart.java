// Stand-in for the pseudonym service (outside product, see README "Stand-ins"): publishes
// PSNManagerBean as SOAP service on 127.0.0.1 outside an application server.
package org.evrinor.dalsavik.ganimed.ttp.psn;

import javax.xml.ws.Endpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Arguments: [port (default 18081)] [domains file, see {@link PsnStore}]. The WSDL is served at
 * http://127.0.0.1:&lt;port&gt;/psn/PSNManagerBean?wsdl.
 */
public class PsnSoapStart {

	private static final Logger logger = LoggerFactory.getLogger(PsnSoapStart.class);

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
		if (args.length > 1) {
			System.setProperty(PsnStore.SEED_PROPERTY, args[1]);
		}
		String address = "http://127.0.0.1:" + port + "/psn/PSNManagerBean";
		Endpoint.publish(address, new PSNManagerBean());
		logger.info("PSNManagerBeanService published, WSDL at {}?wsdl", address);
	}
}

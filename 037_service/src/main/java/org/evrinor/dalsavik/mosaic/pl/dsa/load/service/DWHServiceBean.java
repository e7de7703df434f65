package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import java.util.Arrays;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core;

/**
 * Web service of the persistence layer for the DSA data format (the server of {@link DWHClientWeb});
 * every call is handed to an {@link R2Core}, through {@link DSAClientNative}.
 */
@WebService(endpointInterface = "org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface")
public class DWHServiceBean extends DSAClientNative {
	private static final Logger log = Logger.getLogger(DWHServiceBean.class.getSimpleName());

	// the R2Core parameters: JDBC URL[, driver]
	public DWHServiceBean(String... args) throws Exception {
		super(withConnector(args));
	}

	private static String[] withConnector(String[] args) {
		String[] connectorArgs = new String[args.length + 1];
		connectorArgs[0] = R2Core.class.getName();
		System.arraycopy(args, 0, connectorArgs, 1, args.length);
		return connectorArgs;
	}

	/**
	 * Publishes the service: args[0] the address (e.g. http://127.0.0.1:18090/dwh), the others the
	 * R2Core parameters (JDBC URL[, driver]). Clients use the address plus "?wsdl".
	 */
	public static void main(String[] args) throws Exception {
		Endpoint.publish(args[0], new DWHServiceBean(Arrays.copyOfRange(args, 1, args.length)));
		log.info("DWHServiceBean published at " + args[0] + "?wsdl");
	}
}

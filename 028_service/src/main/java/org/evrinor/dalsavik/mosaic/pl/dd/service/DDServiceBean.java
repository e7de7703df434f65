package org.evrinor.dalsavik.mosaic.pl.dd.service;

import java.util.Arrays;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;

/**
 * The DD web service that DDClientWeb (029_service) calls, under the names it expects: the lookups of {@link DDServiceCore} over the
 * database, with the EntityManager set up as in {@link DDClientNative}.
 */
@WebService(serviceName = "DDServiceBeanService", portName = "ddServicePort", targetNamespace = "http://service.dd.pl.mosaic.dalsavik.evrinor.org/",
		endpointInterface = "org.evrinor.dalsavik.mosaic.pl.dd.service.DDService")
public class DDServiceBean extends DDClientNative {

	// args is either {url, driver} or {url, user, password, driver}
	public DDServiceBean(String[] args) throws DDException {
		super(args);
	}

	/**
	 * Publishes the service: args[0] is the address (e.g. http://127.0.0.1:18085/dd, the WSDL is
	 * then at http://127.0.0.1:18085/dd?wsdl), the others go to the constructor.
	 */
	public static void main(String[] args) throws DDException {
		Endpoint.publish(args[0], new DDServiceBean(Arrays.copyOfRange(args, 1, args.length)));
	}
}

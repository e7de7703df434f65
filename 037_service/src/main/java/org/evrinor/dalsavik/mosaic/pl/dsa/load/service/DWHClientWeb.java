/*
 * Reaches the DSA persistence operations over a SOAP web service by implementing DSAInterface as a
 * thin remote proxy. Each constructor loads the WSDL, resolves the service by qualified name and
 * keeps a JAX-WS port for DSAInterface. Every interface method then forwards its argument to that
 * port unchanged and returns its reply.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

/**
 *
 * Client to the web service of persistence layer component for the DSA data format
 */
public class DWHClientWeb implements DSAInterface {
	/**
	 * Together with SERVICE_NAME this forms the qualified name used by the String and String[]
	 * constructors; it must match the service declared in the WSDL for Service.create to resolve
	 * it.
	 */
	public static final String TARGET_NAMESPACE = "http://service.load.dsa.pl.mosaic.dalsavik.evrinor.org/";
	public static final String SERVICE_NAME = "DWHServiceBeanService";

	/**
	 * Assigned once by whichever constructor runs and never changed; every method below dispatches
	 * through it.
	 */
	private DSAInterface service = null;

	/**
	 * Lets the caller supply the service name instead of the TARGET_NAMESPACE and SERVICE_NAME
	 * defaults.
	 */
	public DWHClientWeb(URL wdslLocation, QName wsqn) {
		Service wsService = Service.create(wdslLocation, wsqn);
		service = wsService.getPort(DSAInterface.class);
	}

	public DWHClientWeb(String wdslLocation) throws MalformedURLException {
		Service wsService = Service.create(new URL(wdslLocation), new QName(TARGET_NAMESPACE, SERVICE_NAME));
		service = wsService.getPort(DSAInterface.class);
	}

	/**
	 * Only args[0] is read, as the WSDL URL; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public DWHClientWeb(String[] args) throws MalformedURLException {
		Service wsService = Service.create(new URL(args[0]), // wdslLocation
				new QName(TARGET_NAMESPACE, SERVICE_NAME));
		service = wsService.getPort(DSAInterface.class);
	}

	@Override
	public DSAPersistCategory persistObservationContainer(ObservationContainerDTO observationContainer)
	throws DSAException {
		// Forwarded without local handling, so DSAException and any web service failure reach the
		// caller directly.
		return service.persistObservationContainer(observationContainer);
	}

	@Override
	public DSAPersistCategory persistObservationContainerList(ObservationContainerListDTO observationContainerListDTO)
	throws DSAException {
		return service.persistObservationContainerList(observationContainerListDTO);
	}

	@Override
	public void removeObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
		service.removeObservationContainerList(obsContList);
	}

	@Override
	public ObservationContainerListDTO getObservationContainerList(ObservationContainerDTO obsCont)
	throws DSAException {
		return service.getObservationContainerList(obsCont);
	}

	@Override
	public ObservationContainerListDTO getObservationList(ObservationContainerListDTO obsContList)
	throws DSAException {
		return service.getObservationList(obsContList);
	}

	@Override
	public List<ObservationContainerDTO> getObservationContainerListByDatetime(String pid) throws DSAException {
		// pid is sent as given; no parsing or check happens on this side.
		return service.getObservationContainerListByDatetime(pid);
	}

}

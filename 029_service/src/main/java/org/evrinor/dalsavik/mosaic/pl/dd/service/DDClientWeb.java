package org.evrinor.dalsavik.mosaic.pl.dd.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;

/**
 * Client für den DD-Webservice, leitet alle Aufrufe an den Service-Port weiter
 */
public class DDClientWeb implements DDService
{
	/**
	 * The namespace and service name must match the service element in the published WSDL, or
	 * Service.create cannot resolve the service and construction fails.
	 */
	public static final String TARGET_NAMESPACE = "http://service.dd.pl.mosaic.dalsavik.evrinor.org/";
	public static final String SERVICE_NAME = "DDServiceBeanService";
	public static final String SERVICE_PORT = "ddServicePort";

	private DDService servicePort = null;

	/**
	 * Constructor für Klasse DDClientWeb über WSDL-Adresse
	 * 
	 * @param wsdlLocation
	 *            WSDL-Adresse
	 * @param serviceName
	 *            Name des Dienstes
	 */
	public DDClientWeb(URL wsdlLocation, QName serviceName)
	{
		// The WSDL is read here, so construction already needs the server to be reachable.
		// Failures surface as a WebServiceException, not as a DDException.
		servicePort = Service.create(wsdlLocation, serviceName).getPort(DDService.class);
	}

	/**
	 * Constructor für Klasse DDClientWeb über URL
	 * 
	 * @param url_str
	 *            URL als String
	 * @throws MalformedURLException
	 */
	public DDClientWeb(String url_str) throws MalformedURLException
	{
		servicePort = Service.create(new URL(url_str), new QName(TARGET_NAMESPACE, SERVICE_NAME)).getPort(DDService.class);
	}

	/**
	 * Constructor für Klasse DDClientWeb über Kommandozeile
	 * 
	 * @param args
	 *            Kommandozeilen-Argumente, das erste ist die WSDL-Adresse
	 * @throws MalformedURLException
	 */
	public DDClientWeb(String[] args) throws MalformedURLException
	{
		// Only args[0] is read and any further arguments are ignored. An empty array throws
		// ArrayIndexOutOfBoundsException before any connection is tried.
		servicePort = Service.create(new URL(args[0]), new QName(TARGET_NAMESPACE, SERVICE_NAME)).getPort(DDService.class);
	}

	/**
	 * Fordert eine DD-Referenz auf Patterns an
	 * 
	 * @param sourcePatternList
	 *            Liste mit Patterns zu denen Daten gesucht werden
	 * @param sourceItemStr
	 *            Quell-Element
	 * @param timeOfSurvey
	 *            Fortbeschreibungszeitpunkt
	 * @param bGetContent
	 *            legt fest, welcher Inhalt der DD-Elemente gebraucht wird
	 * @return DDReferenceDTO
	 * @throws DDException
	 */
	@Override
	public DDReferenceDTO requestDDReference(List<SourcePatternDTO> sourcePatternList, String sourceItemStr, Date timeOfSurvey,
			DDServiceContent bGetContent) throws DDException
	{
		// Arguments pass to the server unchecked, and DDException is raised by the port proxy.
		return servicePort.requestDDReference(sourcePatternList, sourceItemStr, timeOfSurvey, bGetContent);
	}

	/**
	 * Fordert eine DD-Referenz über ihre öffentliche ID an
	 * 
	 * @param publicDDRefID
	 *            öffentliche ID der DD-Referenz
	 * @param bGetContent
	 *            legt fest, welcher Inhalt der DD-Elemente gebraucht wird
	 * @return DDReferenceDTO
	 * @throws DDException
	 */
	@Override
	public DDReferenceDTO requestDDReferencePerPubDDRefID(String publicDDRefID, DDServiceContent bGetContent) throws DDException
	{
		return servicePort.requestDDReferencePerPubDDRefID(publicDDRefID, bGetContent);
	}
}

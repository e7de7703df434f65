/*
 * Replaces one DTO field with a pseudonym obtained from a remote web service. The constructor
 * builds a JAX-WS client port from the WSDL URL given as the first argument. process reads the
 * target field (default "value"), a domain and an optional delimiter, calls
 * getOrCreatePseudonymFor, and writes the result back into the same field. A null field value
 * leaves the DTO unchanged.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class PSN extends ModuleAbstract {
	
	/*
	 * Modulname: PSN
	 * Parameter[0]: psnUrl
	 */
	
	public static final String PARAMETER_FIELD = "field";
	public static final String PARAMETER_DOMAIN = "domain";
	public static final String PARAMETER_DELIMITER = "delimiter"; //this parameter is used, if the pid and the domain are in one value (pid first, domain second). 
	
	private PSNManager psnManager = null;
	
	/**
	 * No argument throws; a malformed URL and any other failure while building the client are
	 * wrapped with different messages.
	 */
	public PSN(String[] args) throws ModuleException {
		if(args.length > 0){
			try{
				psnManager = createPSNManager(args[0]);
			} catch (MalformedURLException e) {
				throw new ModuleException("cannot initial psn-module with this psn-url: " + args[0], e);
			} catch (Exception e){
				throw new ModuleException("unknown error on initialing psn-module", e);
			}
		} else {
			throw new ModuleException("expected parameter for psn-url");
		}
	}
	
	/**
	 * Service.create loads the WSDL at the given URL and finds the service by its qualified name;
	 * getPort returns a proxy implementing PSNManager.
	 */
	private PSNManager createPSNManager(String psnUrl) throws MalformedURLException {
		QName serviceName = new QName("http://psn.ttp.ganimed.dalsavik.evrinor.org/", "PSNManagerBeanService");
		URL wsdlURL = new URL(psnUrl);
		Service service = Service.create(wsdlURL, serviceName);
		return service.getPort(PSNManager.class);
	}

	@Override
	public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters)
			throws ModuleException {
		String field = getStringParameter(parameters, PARAMETER_FIELD, ModuleAbstract.VALUE_VALUE);
		String domain = getStringParameter(parameters, PARAMETER_DOMAIN, null);
		String delimiter = getStringParameter(parameters, PARAMETER_DELIMITER, null);
		
		String value = getStringValue(dto, field);
		// Splits only when no domain parameter is given, and split takes the delimiter as a regex.
		// For example "4711#studyA" with "#" gives value "4711" and domain "studyA"; extra parts
		// are ignored, and a single part leaves the domain null.
		if(domain == null && delimiter != null && value != null){
			String[] parts = value.split(delimiter);
			if(parts.length > 1){
				domain = parts[1];
				value = parts[0];
			}
		}
		// The domain is checked before the value, so a missing domain throws even when the field
		// is null.
		if(domain != null){
			if (value != null) {
				try {
					value = psnManager.getOrCreatePseudonymFor(value, domain);
					// Written only after the service call returns; a failure here is also wrapped
					// as a pseudonymization error.
					setStringValue(dto, field, value);
				} catch (Exception e) {
					throw new ModuleException("error on pseudonymization", e);
				}
			}
		} else {
			throw new ModuleException("error on pseudonymization, cannot find domain");
		}
		return dto;
	}
}

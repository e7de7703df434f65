/*
 * Maps service names to Functions constants through one shared, lazily created instance. Five
 * names are mapped; CALL_SESSION and CALL_TOKEN have no key.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

import java.util.HashMap;

/**
 * Map service names to enums, to handle this special case with the Keys.
 * 
 */
public class FunctionsMap extends HashMap<String, FunctionsMap.Functions>
{

	private static final long serialVersionUID = 6615801991749611701L;

	public enum Functions
	{
		CREATE_PATIENT, EDIT_PATIENT, CALL_SESSION, CALL_TOKEN, QUERY_POLICY, REQUEST_PSN, GENERATE_PSN
	}

	private static volatile FunctionsMap instance = null;

	private FunctionsMap()
	{
		this.put("addPatient", Functions.CREATE_PATIENT);
		this.put("editPatient", Functions.EDIT_PATIENT);
		this.put("queryPolicies", Functions.QUERY_POLICY);
		this.put("requestPSN", Functions.REQUEST_PSN);
		this.put("generatePSN", Functions.GENERATE_PSN);

	}

	public static synchronized FunctionsMap getInstance()
	{

		// The synchronized method ensures only one instance is ever created under concurrent first
		// calls.
		if (instance == null) instance = new FunctionsMap();

		return instance;
	}
}

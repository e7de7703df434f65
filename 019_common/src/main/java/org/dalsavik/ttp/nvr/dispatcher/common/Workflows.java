/*
 * Builds the endpoint URIs for the dispatcher flows: patient creation, events and login. Each URI
 * is the "vm:" prefix, then a flow name, then the shared timeout option as a query string.
 */
package org.dalsavik.ttp.nvr.dispatcher.common;

public class Workflows {

    /**
     * Every URI below appends this option, so one change here alters the timeout of all flows.
     */
    private static final String TIMEOUT = "timeout=20000";
    /* flow for create patient */
    public static final String COMMON_ENDPOINT = "vm:";
    /**
     * For example, this evaluates to "vm:createPatient?timeout=20000".
     */
    public static final String CREATE_PATIENT = COMMON_ENDPOINT + "createPatient?" + TIMEOUT;
    public static final String CHECK_PATIENT_EXISTS = COMMON_ENDPOINT + "checkMPI?" + TIMEOUT;
    public static final String CREATE_LIMS_PSN = COMMON_ENDPOINT + "createLimsPsn?" + TIMEOUT;
    public static final String SEND_LIMS_PSN = COMMON_ENDPOINT + "sendLimsPsn?" + TIMEOUT;
    public static final String GET_SITES = COMMON_ENDPOINT + "getSites?" + TIMEOUT;
    /* flow for event */
    public static final String REGISTER_EVENT = COMMON_ENDPOINT + "registerEvent?" + TIMEOUT;

    /* flow for login */

    public static final String CHECK_LOGGED_IN = COMMON_ENDPOINT + "checkLoggedIn?" + TIMEOUT;
    public static final String LOG_IN = COMMON_ENDPOINT + "logIn?" + TIMEOUT;
}

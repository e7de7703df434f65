/*
 * Extends the inherited MessageConstants with keys for a token, an API key, a callback, the
 * current workflow event, audit data, the LIMS PSN and the session login model.
 */
package org.dalsavik.ttp.nvr.dispatcher.common;

import org.dalsavik.ttp.dispatcher.common.model.MessageConstants;

public class NvrMessageConstants extends MessageConstants {
    public static final String TOKEN = "dzhk.dispatcher.token";
    /**
     * Kept apart from API_KEY_JSON because the header name and the JSON field name are different
     * strings.
     */
    public static final String API_KEY_HEADER = "mainzellisteApiKey";
    public static final String API_KEY_JSON = "apiKey";
    public static final String CALLBACK = "data.callback";
    public static final String CURRENT_EVENT = "workflow.event.current";
    public static final String AUDIT_DATA = "workflow.audit.data";
    public static final String LIMS_PSN = "dzhk.dispatcher.dto.limsPSN";
    public static final String LOGINMODEL = "nvr.session.loginModel";
}

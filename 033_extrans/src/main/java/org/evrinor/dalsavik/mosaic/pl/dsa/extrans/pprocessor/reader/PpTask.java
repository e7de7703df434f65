package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader;

import java.util.HashMap;

/**
 * One statement of a post-processor script: an optional variable ("$name", null when none), and
 * either a value (null for a module call) or a module with its parameters. The close is "." when
 * the next module takes this statement's result as its source, else ";" or "".
 */
public class PpTask {
    private String variable;
    private String value;
    private String module;
    private HashMap<String, Object> parameters;
    private String close;

    public PpTask(String variable, String value, String module, HashMap<String, Object> parameters, String close) {
        this.variable = variable;
        this.value = value;
        this.module = module == null ? "" : module;
        this.parameters = parameters == null ? new HashMap<String, Object>() : parameters;
        this.close = close == null ? "" : close;
    }

    public String getVariable() {
        return variable;
    }

    public String getValue() {
        return value;
    }

    public String getModule() {
        return module;
    }

    public HashMap<String, Object> getParameters() {
        return parameters;
    }

    public String getClose() {
        return close;
    }
}

/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.exceptions;

import org.evrinor.dalsavik.ganimed.ttp.psn.enums.InsertPairError;

/**
 * A value-pseudonym pair could not be stored; the error tells why.
 */
public class InsertPairException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final String pseudonym;
    private final String domainName;
    private final InsertPairError error;

    public InsertPairException(String message, String value, String pseudonym, String domainName, InsertPairError error) {
        super(message);
        this.value = value;
        this.pseudonym = pseudonym;
        this.domainName = domainName;
        this.error = error;
    }

    public String getValue() {
        return value;
    }

    public String getPseudonym() {
        return pseudonym;
    }

    public String getDomainName() {
        return domainName;
    }

    public InsertPairError getError() {
        return error;
    }
}

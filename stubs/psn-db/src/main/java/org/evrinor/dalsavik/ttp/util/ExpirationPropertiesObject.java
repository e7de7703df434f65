/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ttp.util;

import java.io.Serializable;
import java.time.Period;
import java.util.Date;

/**
 * Expiration settings of a domain: a fixed day and/or a period counted from a pseudonym's creation.
 */
public class ExpirationPropertiesObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date expirationDate;
    private final Period validDuration;

    public ExpirationPropertiesObject(final Date expirationDate, final Period validDuration) {
        this.expirationDate = expirationDate;
        this.validDuration = validDuration;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Period getValidDuration() {
        return validDuration;
    }
}

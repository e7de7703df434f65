/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ttp.dto;

import java.io.Serializable;
import java.time.Period;
import java.util.Date;

public class ExpirationPropertiesDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date fixedExpirationDate;
    private final Period validPeriod;

    public ExpirationPropertiesDTO(final Date fixedExpirationDate, final Period validPeriod) {
        this.fixedExpirationDate = fixedExpirationDate;
        this.validPeriod = validPeriod;
    }

    public Date getFixedExpirationDate() {
        return fixedExpirationDate;
    }

    public Period getValidPeriod() {
        return validPeriod;
    }
}

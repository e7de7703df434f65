/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.utils;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.evrinor.dalsavik.ttp.util.Dates;

/**
 * Encodes an expiration day as the number of days since 2000-01-01.
 */
public final class PSNExpirationDate {

    private static final LocalDate EPOCH = LocalDate.of(2000, 1, 1);

    private PSNExpirationDate() {
    }

    /**
     * @return the encoded fixed date if given, else today plus the period if given, else null
     */
    public static Short getEncodedDateFrom(final Date fixedExpirationDate, final Period validDuration) {
        final LocalDate day;
        if (fixedExpirationDate != null) {
            day = Dates.toLocalDate(fixedExpirationDate);
        } else if (validDuration != null) {
            day = LocalDate.now().plus(validDuration);
        } else {
            return null;
        }
        return (short) ChronoUnit.DAYS.between(EPOCH, day);
    }
}

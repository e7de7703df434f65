/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db;

public interface PSN {

    String getPseudonym();

    String getOriginalValue();

    Domain getDomain();

    /**
     * @return the expiration day as encoded by PSNExpirationDate, or null if the pseudonym does not expire
     */
    Short getEncodedExpirationDate();

    default String getDomainName() {
        return getDomain() == null ? null : getDomain().getName();
    }

    default String toStringGeneric() {
        return "PSN [domain=" + getDomainName() + ", originalValue=" + getOriginalValue() + ", pseudonym=" + getPseudonym()
                + ", expirationDate=" + getEncodedExpirationDate() + "]";
    }
}

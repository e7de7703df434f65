/*
 * Value object that identifies a pseudonym entry by an original value and a domain.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

import java.util.Objects;

import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSNKey;

public class PsnKeyModel implements PSNKey {

    private String domain;

    private String originalValue;

    public PsnKeyModel() {
    }

    public PsnKeyModel(final String originalValue, final String domain) {
        this.originalValue = originalValue;
        this.domain = domain;
    }


    /**
     * Two keys are equal when both fields match, with null equal to null. hashCode hashes the same
     * two fields, so equal keys hash alike and the type can serve as a map key.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof final PsnKeyModel psnKey) {
            return Objects.equals(this.originalValue, psnKey.originalValue) && Objects.equals(this.domain, psnKey.domain);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(originalValue, domain);
    }

    @Override
    public String getOriginalValue() {
        return originalValue;
    }

    @Override
    public String getDomain() {
        return domain;
    }
}

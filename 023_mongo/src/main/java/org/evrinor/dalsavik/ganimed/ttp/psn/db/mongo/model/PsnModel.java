/*
 * Represents one stored pseudonym record: a composite key of original value and domain name, the
 * owning domain, the pseudonym string and an optional encoded expiration value. Equality and
 * hashing depend only on the key, so records agree when original value and domain name match,
 * whatever their pseudonyms.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

import java.util.Objects;

import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSN;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSNKey;

public class PsnModel implements PSN
{
    public static final String KEY_PSN = "psn";
    public static final String KEY_EXPIRATION_DAYS = "expirationDays";
    public static final String KEY_ORIGINAL_VALUE = "ov";

    private PsnKeyModel key;
    private DomainModel domain;
    private String pseudonym;
    private Short encodedExpirationDate;

    /**
     * Leaves every field null until the setters fill them.
     */
    public PsnModel()
    {
    }

    PsnModel(DomainModel domain, String originalValue, String pseudonym, Short expirationDate)
    {
        // Builds the key from the domain's name, so domain must be non-null here.
        this.key = new PsnKeyModel(originalValue, domain.getName());
        this.domain = domain;
        this.pseudonym = pseudonym;
        this.encodedExpirationDate = expirationDate;
    }

    @Override
    public String getPseudonym()
    {
        return pseudonym;
    }

    @Override
    public String getOriginalValue()
    {
        // Reads through the key, so this throws if the key was never set.
        return key.getOriginalValue();
    }

    @Override
    public Domain getDomain()
    {
        return domain;
    }

    public PSNKey getKey()
    {
        return key;
    }

    public Short getEncodedExpirationDate()
    {
        return encodedExpirationDate;
    }

    public void setEncodedExpirationDate(Short expirationDate)
    {
        this.encodedExpirationDate = expirationDate;
    }

    public void setKey(PsnKeyModel key)
    {
        this.key = key;
    }

    public void setDomain(DomainModel domain)
    {
        this.domain = domain;
    }

    public void setPseudonym(String pseudonym)
    {
        this.pseudonym = pseudonym;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o instanceof PsnModel spsn)
        {
            // Compares keys only; pseudonym, domain object and expiration are ignored.
            return Objects.equals(this.key, spsn.key);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing the key alone, which gives a fixed hash while the key is null.
        return Objects.hashCode(key);
    }

    @Override
    public String toString()
    {
        return toStringGeneric();
    }
}

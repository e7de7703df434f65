/*
 * Composite key of an alias entry made of alias, context and value, so one alias may hold several
 * values within a context as separate entries. equals and hashCode both use all three fields, so
 * keys equal by value hash alike, as the key identity of an embedded id needs.
 */
package org.dalsavik.commons.alias.impl;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Primary key of an alias entry: alias, context and value together.
 */
@Embeddable
public class AliasKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String alias;
    private String aliasContext;
    private String value;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAliasContext() {
        return aliasContext;
    }

    public void setAliasContext(String aliasContext) {
        this.aliasContext = aliasContext;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Equal only when all three fields match, a null matching only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AliasKey))
            return false;
        AliasKey other = (AliasKey) o;
        return Objects.equals(alias, other.alias) && Objects.equals(aliasContext, other.aliasContext)
                && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys give equal hashes.
        return Objects.hash(alias, aliasContext, value);
    }
}

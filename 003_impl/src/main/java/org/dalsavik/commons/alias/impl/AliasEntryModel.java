/*
 * JPA entity storing an Alias in the alias table: alias, context and value together form the
 * embedded key, and the comment is the only other column. The constructor and getAliasModel copy
 * fields between the two forms.
 */
package org.dalsavik.commons.alias.impl;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.dalsavik.commons.alias.model.Alias;

/**
 * DB Representation of an Alias Entry
 */
@Entity
@NamedQueries({
        // Filters on context and alias only, so value, although part of the key, is not used as a
        // search term.
        @NamedQuery(name = "getAlias", query = "Select a from AliasEntryModel a where a.key.aliasContext=:context and a.key.alias=:alias")
})
@Table(name = "alias")
public class AliasEntryModel {

    @EmbeddedId
    private AliasKey key;

    private String comment;


    public AliasEntryModel(Alias alias) {
        key = new AliasKey();
        key.setAlias(alias.getAlias());
        key.setAliasContext(alias.getAliasContext());
        key.setValue(alias.getValue());

        comment = alias.getComment();
    }

    //required by JPA
    public AliasEntryModel() {

    }

    public Alias getAliasModel() {
        Alias alias = new Alias();
        alias.setAlias(key.getAlias());
        alias.setAliasContext(key.getAliasContext());
        alias.setValue(key.getValue());

        alias.setComment(comment);

        return alias;
    }

    public AliasKey getKey() {
        return key;
    }
}

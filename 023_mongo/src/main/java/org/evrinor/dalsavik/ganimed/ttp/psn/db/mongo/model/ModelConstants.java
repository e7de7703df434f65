/*
 * Document keys shared across the Mongo models: the document id and the two parent/child relation
 * fields.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

public final class ModelConstants {

    public static final String ID_KEY = "_id";

    public static final String KEY_PARENT_DOMAIN = "parentDomain";

    public static final String KEY_PARENT_DOMAIN_DOMAIN = "domain";


    private ModelConstants() {

    }

}

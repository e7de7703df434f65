/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db;

import java.io.Serializable;
import java.sql.Timestamp;

import org.evrinor.dalsavik.ganimed.ttp.psn.config.DomainConfig;
import org.evrinor.dalsavik.ttp.util.ExpirationPropertiesObject;

public interface Domain extends Serializable {

    String getName();

    String getLabel();

    String getGeneratorClass();

    String getAlphabet();

    DomainConfig getConfig();

    String getPropertiesString();

    String getComment();

    Timestamp getCreateTimestamp();

    Timestamp getUpdateTimestamp();

    ExpirationPropertiesObject getExpirationPropertiesObject();
}

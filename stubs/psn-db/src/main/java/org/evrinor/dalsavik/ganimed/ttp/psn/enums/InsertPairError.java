/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.enums;

public enum InsertPairError {
    DIFFERENT_VALUE_FOR_PSEUDONYM_EXISTS, DIFFERENT_PSEUDONYM_FOR_VALUE_EXISTS, PSEUDONYM_INVALID
}

/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.config;

public enum PSNField {
    VALUE, PSEUDONYM, NONE
}

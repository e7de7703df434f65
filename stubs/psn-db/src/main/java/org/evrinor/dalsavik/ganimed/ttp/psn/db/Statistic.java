/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db;

import java.util.Date;
import java.util.Map;

public interface Statistic {

    Date getEntrydate();

    Map<String, Long> getMappedStatValue();
}

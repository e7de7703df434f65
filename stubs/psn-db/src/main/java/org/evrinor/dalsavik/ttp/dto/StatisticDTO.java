/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ttp.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One statistics entry: its date and the counted values by name.
 */
public class StatisticDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date entrydate;
    private final Map<String, Long> mappedStatValue;

    public StatisticDTO(final Date entrydate, final Map<String, Long> mappedStatValue) {
        this.entrydate = entrydate;
        this.mappedStatValue = mappedStatValue;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public Map<String, Long> getMappedStatValue() {
        return mappedStatValue;
    }
}

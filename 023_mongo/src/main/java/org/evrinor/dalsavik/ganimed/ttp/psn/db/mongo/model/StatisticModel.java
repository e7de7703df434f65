/*
 * Mutable Statistic entry holding an id, an entry date and named counts. It is filled either
 * through the setters after the no-argument constructor or from a StatisticDTO, which sets date
 * and counts but leaves the id at 0.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.evrinor.dalsavik.ganimed.ttp.psn.db.Statistic;
import org.evrinor.dalsavik.ttp.dto.StatisticDTO;

/**
 * Statistics entry backed by a Mongo document: its date and the counted values by name.
 */
public class StatisticModel implements Statistic {

    private int id;

    private Date entrydate;

    private Map<String, Long> mappedStatValue = new HashMap<>();

    public StatisticModel() {
    }

    public StatisticModel(final StatisticDTO statisticDTO) {
        this.entrydate = statisticDTO.getEntrydate();
        // The counts are copied into a new map, so later changes to the DTO's map do not reach the
        // model; the Date object is shared as is.
        this.mappedStatValue = new HashMap<>(statisticDTO.getMappedStatValue());
    }

    public void setId(final int id) {
        this.id = id;
    }

    @Override
    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(final Date entrydate) {
        this.entrydate = entrydate;
    }

    @Override
    public Map<String, Long> getMappedStatValue() {
        // Returns the live map, and the setter stores the given map without copying, so callers
        // share it with the model.
        return mappedStatValue;
    }

    public void setMappedStatValue(final Map<String, Long> mappedStatValue) {
        this.mappedStatValue = mappedStatValue;
    }
}

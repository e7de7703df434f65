/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.config;

import java.util.EnumMap;
import java.util.Map;

/**
 * Page, filter and sort settings for listing pseudonyms.
 */
public class PaginationConfig {

    public enum MatchMode {
        CONTAINS, EQUALS
    }

    private Map<PSNField, String> filter = new EnumMap<>(PSNField.class);
    private boolean filterFieldsAreTreatedAsConjunction;
    private boolean filterIsCaseSensitive;
    private MatchMode matchMode = MatchMode.CONTAINS;
    private PSNField sortField;
    private boolean sortIsAscending = true;
    private int firstEntry;
    private int pageSize;

    public Map<PSNField, String> getFilter() {
        return filter;
    }

    public void setFilter(Map<PSNField, String> filter) {
        this.filter = filter == null ? new EnumMap<>(PSNField.class) : filter;
    }

    public boolean isFilterFieldsAreTreatedAsConjunction() {
        return filterFieldsAreTreatedAsConjunction;
    }

    public void setFilterFieldsAreTreatedAsConjunction(boolean filterFieldsAreTreatedAsConjunction) {
        this.filterFieldsAreTreatedAsConjunction = filterFieldsAreTreatedAsConjunction;
    }

    public boolean isFilterIsCaseSensitive() {
        return filterIsCaseSensitive;
    }

    public void setFilterIsCaseSensitive(boolean filterIsCaseSensitive) {
        this.filterIsCaseSensitive = filterIsCaseSensitive;
    }

    public MatchMode getMatchMode() {
        return matchMode;
    }

    public void setMatchMode(MatchMode matchMode) {
        this.matchMode = matchMode;
    }

    public PSNField getSortField() {
        return sortField;
    }

    public void setSortField(PSNField sortField) {
        this.sortField = sortField;
    }

    public boolean isSortIsAscending() {
        return sortIsAscending;
    }

    public void setSortIsAscending(boolean sortIsAscending) {
        this.sortIsAscending = sortIsAscending;
    }

    public int getFirstEntry() {
        return firstEntry;
    }

    public void setFirstEntry(int firstEntry) {
        this.firstEntry = firstEntry;
    }

    /**
     * @return the page size; 0 means no limit
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

/*
 * Wraps configuration entries as a PrimeFaces selectable table model, keying each row by its
 * entry's id.
 */
package org.dalsavik.ttp.dispatcher.interfaces.web.model;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.dalsavik.ttp.dispatcher.common.model.ConfigEntry;
import org.primefaces.model.SelectableDataModel;

public class ConfigDataModel extends ListDataModel<ConfigEntry> implements SelectableDataModel<ConfigEntry> {

    public ConfigDataModel(List<ConfigEntry> entries) {
        super(entries);
    }

    @Override
    public Object getRowKey(ConfigEntry object) {
        return object.getId();
    }

    /**
     * Scans rows in order for the first whose id as a string equals rowKey, so id 7 matches "7".
     * Returns null when none match.
     */
    @Override
    public ConfigEntry getRowData(String rowKey) {
        List<ConfigEntry> rows = (List<ConfigEntry>)getWrappedData();

        for (ConfigEntry c : rows) {
            if (c.getId().toString().equals(rowKey)) return c;
        }

        return null;
    }
}

/*
 * Backs a page listing configuration entries: init loads every entry from the injected config
 * manager into a selectable table model, which the page reads alongside the selected entry.
 */
package org.dalsavik.ttp.dispatcher.interfaces.web.controller;

import javax.ejb.EJB;
import javax.faces.bean.ManagedBean;

import org.dalsavik.ttp.dispatcher.common.model.ConfigEntry;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.interfaces.web.model.ConfigDataModel;

@ManagedBean(name = "configBean")
public class ConfigBean {

    @EJB
    private IConfigManager config;

    private ConfigDataModel configDataModel;

    private ConfigEntry selectedConfigEntry;

    public ConfigDataModel getConfigDataModel() {
        return configDataModel;
    }

    public ConfigEntry getSelectedConfigEntry() {
        return selectedConfigEntry;
    }

    public void setSelectedConfigEntry(ConfigEntry selectedConfigEntry) {
        this.selectedConfigEntry = selectedConfigEntry;
    }

    /**
     * Until this runs, getConfigDataModel returns null, and each call fetches the entries again
     * and replaces the model.
     */
    public void init() {
        configDataModel = new ConfigDataModel(config.getAllEntries());
    }
}

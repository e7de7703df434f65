/*
 * Stores key/value configuration entries in the dispatcher persistence unit and keeps the current
 * dispatcher configuration in memory for callers. On construction and every thirty seconds, the
 * refresh reads dispatcher.config.current as a version number. If that number is higher than the
 * last one loaded, it parses the XML stored under dispatcher.config.<version>, fires an update
 * event so observers can complete it, and publishes the config taken back from the event.
 * Concurrency is bean-managed, so the container adds no locking: the shared fields are volatile
 * and the event step runs under a static lock.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.events.UpdateConfigurationEvent;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.ConfigEntry;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Local(IConfigManager.class)
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class ConfigManager implements IConfigManager {

    volatile Logger logger = LoggerFactory.getLogger(getClass());

    @PersistenceContext(unitName = "dispatcher")
    private volatile EntityManager entityManager;

    /**
     * Read without locking by getDispatcherConfig. It is assigned only in refreshDispatcherConfig.
     */
    private volatile DispatcherConfig config;
    private static final Object configGuard = new Object();

    /**
     * Highest version loaded so far. Starting at -1 means any stored version of 0 or more triggers
     * the first load.
     */
    private volatile Integer lastVersion = -1;

    @Inject
    private Event<UpdateConfigurationEvent> updateConfEvent;

    @EJB
    private IAudit audit;

    @Override
    public String get(String key) {
        // Returns null both when the query fails (no activated row, several activated rows, or any
        // other error) and when the stored value is empty, so callers cannot tell these cases
        // apart.
        String result = "";
        try {
            result = (String) entityManager
                    .createQuery("select c.value from ConfigEntry c where c.configKey=:key and c.activated=1")
                    .setParameter("key", key).getSingleResult();
        } catch (Exception e) {
            logger.error("Could not find config entry '{}'", key);
            return null;
        }

        if (StringUtils.isEmpty(result)) {
            logger.error("Could not find config entry '{}'", key);
            return null;
        }
        return result;
    }

    /**
     * Sets only key and value, leaving the activated flag at ConfigEntry's default. It returns
     * true without a check because persist failures surface as exceptions.
     */
    public boolean insert(String key, String value) {
        ConfigEntry entry = new ConfigEntry();
        entry.setConfigKey(key);
        entry.setValue(value);
        entityManager.persist(entry);
        return true;
    }

    @Override
    public List<ConfigEntry> getAllEntries() {

        // Returns every entry, activated or not, unlike get, which only reads activated=1 rows.
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<ConfigEntry> cr = cb.createQuery(ConfigEntry.class);
        Root<ConfigEntry> root = cr.from(ConfigEntry.class);
        cr.select(root);
        return entityManager.createQuery(cr).getResultList();

    }

    public void update(ConfigEntry entry) {

        // Changes are copied onto the managed instance, and flush writes them at once. An unknown
        // ID is only logged.
        ConfigEntry result = entityManager.find(ConfigEntry.class, entry.getId());
        if (result != null) {
            result.setConfigKey(entry.getConfigKey());
            result.setValue(entry.getValue());
            entityManager.flush();
        } else {
            logger.warn("Could not find ConfigEntry with ID '{}' for update", entry.getId());
        }
    }

    public void deactivate(ConfigEntry entry) {
        ConfigEntry result = entityManager.find(ConfigEntry.class, entry.getId());
        if (result != null) {
            // Copies whatever activated value the caller's entry carries, so the same call can
            // also set an entry active again.
            result.setActivated(entry.isActivated());
            entityManager.flush();
        } else {
            logger.warn("Could not find ConfigEntry with ID '{}' for deactivation", entry.getId());
        }
    }

    public void delete(ConfigEntry entry) {
        ConfigEntry result = entityManager.find(ConfigEntry.class, entry.getId());
        if (result != null) {
            // Removes the managed instance found by ID rather than the passed object, which may be
            // detached.
            entityManager.remove(result);
        } else {
            logger.warn("Could not find ConfigEntry with ID '{}' for deletion", entry.getId());
        }

    }

    /**
     * Reads the XML under key through get and deserializes it. XStream errors are rethrown as
     * ValidationException carrying only their message.
     */
    public <T> T getXmlSerializedConfig(String key) throws ValidationException {

        logger.trace("refreshing config from db");
        String xml = get(key);
        T tempConfig;
        try {
            tempConfig = (T) XmlSerializer.deserializeFromXml(xml);
            return tempConfig;

        } catch (XStreamException e) {
            throw new ValidationException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ValidationException(e.getMessage());
        }
    }

    @Override
    public DispatcherConfig getDispatcherConfig() {
        return config;
    }

    /**
     * Runs at seconds 0 and 30 of every minute and once after construction. The version comparison
     * keeps unchanged data from being parsed again.
     */
    @Schedule(hour = "*", minute = "*", second = "0,30")
    @PostConstruct
    private void refreshDispatcherConfig() throws ValidationException {

        // If the current-version entry is missing or empty, get returns null and parseInt throws
        // NumberFormatException.
        Integer version = Integer.parseInt(get("dispatcher.config.current"));

        if (version > lastVersion) {
            logger.trace("found newer version ({}) of DispatcherConfig in DB", version);
            // lastVersion is raised before the XML is parsed, so if that version fails to parse,
            // it is not retried until the stored number increases.
            lastVersion = version;

            String rawXml = get("dispatcher.config." + version);
            DispatcherConfig tempConfig;
            // The reader is used directly here, so XStream errors are not wrapped in
            // ValidationException.
            XStream xs = XmlSerializer.getReader();
            tempConfig = (DispatcherConfig) xs.fromXML(rawXml);

            // On the first load the parsed config is visible before observers run. On later loads
            // the old config stays visible until the event completes.
            if (config == null) {
                config = tempConfig;
            }

            // synchronized update event
            synchronized (configGuard) {
                // Observers may change the config carried by the event (CdiEventListener sets its
                // security part), so the published value is read back from the event, not taken
                // from tempConfig.
                UpdateConfigurationEvent event = new UpdateConfigurationEvent(tempConfig, rawXml);
                updateConfEvent.fire(event);
                config = event.getConfig();
                // Audit persistence follows the enableAudit flag of each newly loaded version.
                audit.enablePersist(config.getServerConfig().isEnableAudit());
            }
        }
    }

}

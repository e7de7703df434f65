/*
 * Holds one audit event as a mutable record: who acted, the event, an optional source project and
 * affected resource, a creation time, an id and free-form string extras. Both constructors set the
 * creation time, and the two-argument one leaves the project and resource null.
 */
package org.dalsavik.commons.audit.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AuditEntry {

    /**
     * Stays null until setId is called, because neither constructor assigns it.
     */
    protected Long id;
    protected Date creationDate;
    protected String user;
    protected String event;
    protected String sourceProject;
    protected String affectedResource;
    /**
     * Starts as an empty HashMap, so extras can be added without setup; repeating a key overwrites
     * the earlier value.
     */
    protected Map<String, String> additionalData = new HashMap<>();

    public AuditEntry(String user, String event, String sourceProject, String affectedResource) {
        this.user = user;
        this.event = event;
        this.sourceProject = sourceProject;
        this.affectedResource = affectedResource;
        // The time is taken when the object is built, not when it is audited; setCreationDate can
        // replace it.
        this.creationDate = new Date();
    }

    public AuditEntry(String user, String event) {
        this.user = user;
        this.event = event;
        this.creationDate = new Date();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSourceProject() {
        return sourceProject;
    }

    public void setSourceProject(String sourceProject) {
        this.sourceProject = sourceProject;
    }

    public String getAffectedResource() {
        return affectedResource;
    }

    public void setAffectedResource(String affectedResource) {
        this.affectedResource = affectedResource;
    }

    /**
     * Returns the map this entry holds, so the caller's changes alter this entry.
     */
    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    /**
     * Returns this so calls chain, as in entry.addAdditionalData("a", "1").addAdditionalData("b",
     * "2").
     */
    public AuditEntry addAdditionalData(String key, String value) {
        this.additionalData.put(key, value);
        return this;
    }

    public void setAdditionalData(Map<String, String> additionalData) {
        // Keeps the given map by reference; after a null, addAdditionalData throws
        // NullPointerException.
        this.additionalData = additionalData;
    }
}

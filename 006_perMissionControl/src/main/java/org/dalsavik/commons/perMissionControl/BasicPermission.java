/*
 * Holds one permission as an action and object pair, both fixed at construction; the description
 * is optional and stays null until setDescription is called. Nothing checks either value for null
 * or emptiness.
 */
package org.dalsavik.commons.perMissionControl;

/**
 * Erlaubt einem Actor, die Aktion auf das Objekt anzuwenden.
 */
public class BasicPermission {
    private String action;
    private String object;
    private String description;

    public BasicPermission(String action, String object)
    {
        this.action = action;
        this.object = object;
    }

    public String getAction()
    {
        return this.action;
    }

    public String getObject()
    {
        return this.object;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}

/*
 * Holds a named role with an optional description and two permission lists. Actor.add reads both
 * lists once and sorts each permission into a per-action container.
 */
package org.dalsavik.commons.perMissionControl;

import java.util.ArrayList;

public class Role {
    private String identifier;
    /**
     * Stays null until setDescription is called.
     */
    private String description;
    private ArrayList<BasicPermission> basicPermissions;
    /**
     * Entries in basicPermissions may also be AlgorithmPermission objects, because Actor sorts
     * permissions by instanceof, not by the list they came from.
     */
    private ArrayList<AlgorithmPermission> algorithmPermissions;

    public Role(String identifier)
    {
        this.identifier = identifier;
        basicPermissions = new ArrayList<BasicPermission>();
        algorithmPermissions = new ArrayList<AlgorithmPermission>();
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * Returns the list itself, not a copy. Changes made later reach no actor that has already
     * copied this role's permissions.
     */
    public ArrayList<BasicPermission> getBasicPermissions()
    {
        return this.basicPermissions;
    }

    public ArrayList<AlgorithmPermission> getAlgorithmPermissions()
    {
        return this.algorithmPermissions;
    }

    public void addBasicPermission(BasicPermission permission)
    {
        basicPermissions.add(permission);
    }

    public void addAlgorithmPermission(AlgorithmPermission permission)
    {
        algorithmPermissions.add(permission);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}

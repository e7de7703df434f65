package org.dalsavik.commons.perMissionControl;

import java.util.HashMap;

/**
 * Enthält alle Berechtigungen für eine bestimmte Aktion, die der Actor
 * laut seiner Rollen ausführen darf.
 */

public class ActionContainer {
    /**
     * The actor is kept so that specific can hand it to the permission algorithm.
     */
    private Actor actor;
    /**
     * Both maps are keyed by the permission's object; each object holds at most one permission of
     * each kind.
     */
    private HashMap<String, BasicPermission> basicPermissions;
    private HashMap<String, AlgorithmPermission> algorithmPermissions;
    private String action;

    public ActionContainer(Actor actor, String action)
    {
        this.actor = actor;
        this.action = action;
        basicPermissions = new HashMap<>();
        algorithmPermissions = new HashMap<>();
    }

    /**
     * Fügt eine Berechtigung hinzu, deren Aktion der Aktion dieses Containers entsprechen muss.
     *
     * @param permission: Die Berechtigung, die hinzugefügt werden soll.
     */
    public void addBasicPermission(BasicPermission permission)
    {
        // A mismatched action throws, so every entry in this container belongs to its action. An
        // existing entry for the same object is replaced by the newer one.
        if (action.equals(permission.getAction()))
            basicPermissions.put(permission.getObject(), permission);
        else
            throw new IllegalArgumentException("action-Keyword of permission does not match Container-Action.");
    }

    /**
     * Fügt eine Algorithmus-Berechtigung hinzu, deren Aktion der Aktion dieses Containers entsprechen muss.
     *
     * @param permission: Die Berechtigung, die hinzugefügt werden soll.
     */
    public void addAlgorithmPermission(AlgorithmPermission permission)
    {
        if (action.equals(permission.getAction()))
            algorithmPermissions.put(permission.getObject(), permission);
        else
            throw new IllegalArgumentException("action-Keyword of permission does not match Container-Action.");
    }

    /**
     * Überprüft, ob der Actor berechtigt ist, auf das Objekt any anzuwenden.
     * In der Case, dass nur algorithm-Permissions auf dem spezifischen Objekt vorliegen
     * muss specific aufgerufen werden.
     *
     * @param object: Das Objekt, auf das angewendet werden soll.
     * @return Ob Actor auf object anwenden darf.
     */
    public boolean any(String object)
    {
        // Only basic permissions are consulted here, so an object covered only by an algorithm
        // permission yields false.
        BasicPermission permission = basicPermissions.get(object);
        if (permission != null)
            return true;
        return false;
    }

    /**
     * Überprüft, ob der Actor berechtigt ist, auf das Objekt specific anzuwenden
     * entsprechend dem in args übergebenen Kontext.
     *
     * @param object: Das Objekt, auf das angewendet werden soll.
     * @param args: Ein Array, welches den Kontext beinhaltet in dem der actor auf das Objekt anwenden will.
     * @return Ob Actor auf das Objekt im übergebenen Kontext anwenden darf.
     */
    public boolean specific(String object, Object[] args) throws IllegalArgumentException {
        // Only algorithm permissions are consulted here, so a basic permission alone yields false.
        // Exceptions from the algorithm reach the caller.
        AlgorithmPermission permission = algorithmPermissions.get(object);
        if (permission != null)
            return permission.isAllowed(actor, args);
        return false;
    }
}

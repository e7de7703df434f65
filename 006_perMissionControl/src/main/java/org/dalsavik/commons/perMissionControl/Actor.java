package org.dalsavik.commons.perMissionControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Actor {
    /**
     * Containers keyed by action name, filled only through add.
     */
    HashMap<String, ActionContainer> permissions;
    private Object[] identifiers;
    private ArrayList<Role> roles;
    private HashMap<String, Object> additionalInformation;

    /**
     * @param  identifiers: Identifizierung des Actors.
     */
    public Actor(Object[] identifiers, Map<String, Object> additionalInformation)
    {
        // The identifiers array is stored as given, not copied.
        setIdentifier(identifiers);
        this.permissions = new HashMap<>();
        this.roles = new ArrayList<>();
        // The map is copied, so later changes to the caller's map are not seen; null becomes an
        // empty map.
        if (additionalInformation != null)
            this.additionalInformation = new HashMap<>(additionalInformation);
        else
            this.additionalInformation = new HashMap<>();
    }

    /**
     * Überprüft, ob der Actor die Rechte hat, die Aktion action durchzuführen.
     *
     * @param  action: Aktion, die durchgeführt werden soll.
     * @return Ein ActionContainer-Objekt, welches alle Berechtigungsstrukturen für die Aktion enthält.
     */
    public ActionContainer hasPermissionTo(String action)
    {
        // An unknown action yields a fresh empty container that is not stored, so any and specific
        // on it always return false.
        ActionContainer container = permissions.get(action);
        if (container == null)
            container = new ActionContainer(this, action);
        return container;
    }

    public Object getAdditionalInformation(String key)
    {
        return this.additionalInformation.get(key);
    }

    /**
     * Berechtigungsstruktur mit allen Berechtigungen aus role hinzufügen.
     * @param role Rolle dessen Berechtigungen hinzugefügt werden sollen.
     */
    public void add(Role role)
    {
        // Permissions are copied into the containers now, so permissions added to the role
        // afterwards do not reach this actor.
        for (BasicPermission permission : role.getBasicPermissions())
            addToContainer(permission);
        for (AlgorithmPermission permission : role.getAlgorithmPermissions())
            addToContainer(permission);
        roles.add(role);
    }

    private void addToContainer(BasicPermission permission)
    {
        ActionContainer container = permissions.get(permission.getAction());
        if (container == null)
        {
            container = new ActionContainer(this, permission.getAction());
            permissions.put(permission.getAction(), container);
        }
        // AlgorithmPermission extends BasicPermission, so this check routes algorithm permissions
        // from either role list into the algorithm map.
        if (permission instanceof AlgorithmPermission)
            container.addAlgorithmPermission((AlgorithmPermission) permission);
        else
            container.addBasicPermission(permission);
    }

    private void setIdentifier(Object[] identifiers)
    {
        this.identifiers = identifiers;
    }

    /**
     * Liefert Object-Array mit Informationen,
     * welche eine Prüfung, ob der Actor eine Berechtigung hat aktionsspezifisch ermoeglichen.
     */
    public Object[] getIdentifier()
    {
        return this.identifiers;
    }
}

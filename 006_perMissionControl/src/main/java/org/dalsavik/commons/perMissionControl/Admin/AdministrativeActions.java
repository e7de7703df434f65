/*
 * Declares administrative operations for creating and listing actors, roles and permissions and
 * for linking roles to actors and permissions to roles. As shown, every method returning an object
 * or list returns null, and every void method leaves its arguments unchanged. The class holds no
 * state, so calls need no order.
 */
package org.dalsavik.commons.perMissionControl.Admin;

import java.util.List;

import org.dalsavik.commons.perMissionControl.Actor;
import org.dalsavik.commons.perMissionControl.AlgorithmPermission;
import org.dalsavik.commons.perMissionControl.BasicPermission;
import org.dalsavik.commons.perMissionControl.Role;

public class AdministrativeActions {
    public Actor createActor(String identifier)
    {
        //@TODO
        return null;
    }

    public void addRoleToActor(Actor actor, Role role)
    {
        //@TODO
    }

    public void removeRoleFromActor(Actor actor, Role role)
    {
        //@TODO
    }

    public List<Actor> getAllActors()
    {
        //@TODO
        return null;
    }

    public Role createRole(String identifier)
    {
        //TODO
        return null;
    }

    public void addPermissionToRole(Role role, BasicPermission permission)
    {
        //@TODO
    }

    public void removePermissionFromRole(Role role, BasicPermission permission)
    {
        //@TODO
    }

    public List<Role> getAllRoles()
    {
        //@TODO
        return null;
    }

    public BasicPermission createBasicPermission(String action, String object)
    {
        //@TODO
        return null;
    }

    /**
     * The parameters match the AlgorithmPermission constructor: action, object, and the class name
     * of the PermissionAlgorithm to load.
     */
    public AlgorithmPermission createAlgorithmPermission(String action, String object, String className)
    {
        //@TODO
        return null;
    }

    public List<BasicPermission> getAllPermissions()
    {
        //@TODO
        return null;
    }
}

/*
 * Supplies the roles for an actor's identifiers; ActorFactory adds each returned role.
 */
package org.dalsavik.commons.perMissionControl.persistence;

import java.util.List;

import org.dalsavik.commons.perMissionControl.Role;

public interface IPermissionReadRepository {

    public List<Role> getRoles(Object[] identifiers);
}

/*
 * Builds an Actor from identifiers and optional extra information, then asks the read repository
 * for the roles stored for those identifiers and adds each one to the actor in list order.
 */
package org.dalsavik.commons.perMissionControl;

import java.util.List;
import java.util.Map;

import org.dalsavik.commons.perMissionControl.persistence.IPermissionReadRepository;

public class ActorFactory {
    IPermissionReadRepository repo;

    public ActorFactory(IPermissionReadRepository repo)
    {
        this.repo = repo;
    }

    public Actor getActor(Object[] identifiers, Map<String, Object> additionalInformation) {
        Actor actor = new Actor(identifiers, additionalInformation);
        // The repository must be set and return a non-null list, since the loop iterates it
        // directly.
        List<Role> roles = repo.getRoles(identifiers);
        for (Role role : roles)
            actor.add(role);
        return actor;
    }
}

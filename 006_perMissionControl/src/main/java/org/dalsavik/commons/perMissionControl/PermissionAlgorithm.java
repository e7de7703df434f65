/*
 * Contract for permission checks that decide from actor and context arguments.
 */
package org.dalsavik.commons.perMissionControl;

public interface PermissionAlgorithm {

    public boolean isAllowed(Actor actor, Object[] args) throws IllegalArgumentException;
}

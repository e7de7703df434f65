/*
 * Adds to a basic permission a PermissionAlgorithm, loaded by class name, which decides each check
 * from the actor and context.
 */
package org.dalsavik.commons.perMissionControl;

public class AlgorithmPermission extends BasicPermission {
    private PermissionAlgorithm algorithm;

    public AlgorithmPermission(String action, String object, String className)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        super(action, object);
        // The named class needs a public no-argument constructor and must implement
        // PermissionAlgorithm, or the cast throws ClassCastException.
        algorithm = (PermissionAlgorithm) Class.forName(className).newInstance();
    }

    public boolean isAllowed(Actor actor, Object[] args)
    {
        return algorithm.isAllowed(actor, args);
    }
}

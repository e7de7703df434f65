/*
 * Checks that an actor built by ActorFactory from a role lookup holds that role's basic and
 * algorithm permissions, and answers any and specific queries per object. It also checks that an
 * action container refuses a permission for another action.
 */
package org.dalsavik.commons.perMissionControl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ActorFactoryTest {

    /** Allows the call when the first argument equals the actor's "site". */
    public static class SameSite implements PermissionAlgorithm {
        @Override
        public boolean isAllowed(Actor actor, Object[] args) {
            // Reads args[0] with no length check, so specific must pass at least one argument.
            return args[0].equals(actor.getAdditionalInformation("site"));
        }
    }

    @Test
    void actorHoldsThePermissionsOfItsRoles() throws Exception {
        Role role = new Role("caller");
        role.addBasicPermission(new BasicPermission("call", "x"));
        role.addAlgorithmPermission(new AlgorithmPermission("call", "y", SameSite.class.getName()));
        // The lookup ignores the ids and returns the one role each time; the map supplies site=s1,
        // which SameSite compares against.
        Actor actor = new ActorFactory(ids -> List.of(role)).getActor(new Object[] {"key"}, Map.of("site", "s1"));

        assertTrue(actor.hasPermissionTo("call").any("x"));
        assertFalse(actor.hasPermissionTo("call").any("z"));
        assertFalse(actor.hasPermissionTo("read").any("x"));
        // an object covered by an algorithm permission only is decided by specific, through the algorithm
        assertFalse(actor.hasPermissionTo("call").any("y"));
        assertTrue(actor.hasPermissionTo("call").specific("y", new Object[] {"s1"}));
        assertFalse(actor.hasPermissionTo("call").specific("y", new Object[] {"s2"}));
        // Object x has only a basic permission, so specific is false even with a matching site.
        assertFalse(actor.hasPermissionTo("call").specific("x", new Object[] {"s1"}));
    }

    @Test
    void containerRefusesAPermissionOfAnotherAction() {
        ActionContainer container = new ActionContainer(null, "call");
        assertThrows(IllegalArgumentException.class, () -> container.addBasicPermission(new BasicPermission("read", "x")));
    }
}

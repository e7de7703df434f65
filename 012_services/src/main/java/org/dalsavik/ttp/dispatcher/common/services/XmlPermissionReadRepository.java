/*
 * Builds permission-control roles for a caller from the actor entries in the dispatcher security
 * configuration. getRoles reads that configuration through the injected config manager on every
 * call and matches the first identifier element against actor identifiers. It copies the matched
 * actor's roles and simple permissions into new Role and BasicPermission objects. An empty list
 * comes back for null or empty identifiers, an unknown actor, or an identifier that several actors
 * share.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.dalsavik.commons.perMissionControl.BasicPermission;
import org.dalsavik.commons.perMissionControl.Role;
import org.dalsavik.commons.perMissionControl.persistence.IPermissionReadRepository;
import org.dalsavik.ttp.dispatcher.common.config.security.Actor;
import org.dalsavik.ttp.dispatcher.common.config.security.SecurityConfig;
import org.dalsavik.ttp.dispatcher.common.config.security.SimplePermission;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Started at deployment with bean-managed concurrency, so the container puts no lock around
 * getRoles; the bean keeps no mutable state of its own.
 */
@Singleton
@Startup
@Local(IPermissionReadRepository.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class XmlPermissionReadRepository implements IPermissionReadRepository {

    @EJB
    private IConfigManager config;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public List<Role> getRoles(Object[] identifier) {
        if (identifier == null || identifier.length <= 0) {
            logger.warn("identifiers are null or empty");
            return new ArrayList<>();
        } else {
            SecurityConfig sc = config.getDispatcherConfig().getSecurityConfig();
            Actor actor = null;

            // searching for your identity
            for (Actor a : sc.getActors()) {
                // Only identifier[0] is compared, through toString and ignoring case, so "ADMIN"
                // matches an actor configured as "admin"; the remaining elements appear only in
                // the warning log.
                if ((identifier[0]).toString().equalsIgnoreCase(a.getIdentifier())) {
                    // The loop keeps scanning after a match so that a second match can abort with
                    // no roles, rather than silently granting the first actor's roles.
                    if (actor != null) {
                        logger.warn("found duplicate identifier '{}' of actor in config", a.getIdentifier());
                        return new ArrayList<>();
                    } else {
                        actor = a;
                    }
                }
            }

            // if we found your identity return your permissions
            if (actor != null) {
                List<Role> roles = new ArrayList<>();
                // Each configured role becomes a new permission-control Role, and each of its
                // SimplePermissions becomes a BasicPermission built from action and object, with
                // descriptions carried over.
                for (org.dalsavik.ttp.dispatcher.common.config.security.Role r : actor.getRoles()) {
                    Role pmcRole = new Role(r.getIdentifier());
                    pmcRole.setDescription(r.getDescription());
                    roles.add(pmcRole);
                    for (SimplePermission p : r.getSimplePersmissions()) {
                        BasicPermission pmcPerm = new BasicPermission(p.getAction(), p.getObject());
                        pmcPerm.setDescription(p.getDescription());
                        pmcRole.getBasicPermissions().add(pmcPerm);
                    }

                }
                return roles;
            } else {
                logger.warn("no actor found for identifier '{}'", Arrays.toString(identifier));
                return new ArrayList<>();
            }
        }
    }
    
}

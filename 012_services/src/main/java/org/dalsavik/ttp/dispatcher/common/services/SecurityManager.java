/*
 * Answers whether an actor may apply a permission to an object. The actor is built through an
 * ActorFactory that reads roles from the injected permission repository. The factory is created
 * once at eager startup, after injection, and the bean's calls pass through
 * TimeMeasuringInterceptor.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.interceptor.Interceptors;

import org.dalsavik.commons.perMissionControl.Actor;
import org.dalsavik.commons.perMissionControl.ActorFactory;
import org.dalsavik.commons.perMissionControl.persistence.IPermissionReadRepository;
import org.dalsavik.ttp.dispatcher.common.monitoring.TimeMeasuringInterceptor;

@Singleton
@Startup
@Local(ISecurityManager.class)
@Interceptors(TimeMeasuringInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class SecurityManager implements ISecurityManager {

    private volatile ActorFactory factory;

    @EJB
    private volatile IPermissionReadRepository repository;

    @PostConstruct
    public void init() {
        // Runs after injection, so the factory receives the already injected repository.
        factory = new ActorFactory(repository);
    }

    private Actor getActor(Object[] actorIdentifier, HashMap<String, Object> attributes) {

        // A null attributes argument is replaced by an empty map, so the factory never receives
        // null.
        if (attributes == null) {
            attributes = new HashMap<String, Object>();
        }

        return factory.getActor(actorIdentifier, attributes);
    }

    @Override
    public boolean hasPermission(String actorIdentifier, String object, String permission) {
        // The single identifier is wrapped as a one-element array; the repositories shown read it
        // from index 0.
        Actor a = getActor(new Object[] {actorIdentifier}, null);

        return a.hasPermissionTo(permission).any(object);

    }

}

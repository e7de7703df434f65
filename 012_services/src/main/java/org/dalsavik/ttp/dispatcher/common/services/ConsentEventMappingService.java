/*
 * Resolves a consent event, identified by name and domain, to its list of policy queries using the
 * named query getEvent in the dispatcher persistence unit. Both methods run the same lookup; the
 * second takes the name and domain from a ConsentQueryEvent. Any failure, including no matching
 * event or more than one, is reported as ValueNotFoundException.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.ConsentQueryEvent;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.services.entity.ConsentQueryEventEntity;
import org.dalsavik.ttp.dispatcher.common.services.entity.PolicyQueryEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Deprecated
public class ConsentEventMappingService implements IConsentEventMappingService {

	@PersistenceContext(unitName = "dispatcher")
	private EntityManager em;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	public List<PolicyQuery> getQueries(String event, String domain)
			throws IllegalArgumentException, ValueNotFoundException {

		TypedQuery<ConsentQueryEventEntity> query = em.createNamedQuery(
				"getEvent", ConsentQueryEventEntity.class);
		query.setParameter("name", event);
		query.setParameter("domain", domain);
		logger.trace("Getting Policies for domain '{}' and event '{}'", domain,
				event);

		try {
			// getSingleResult throws when zero or several events match, so no-match cases arrive
			// at the catch below.
			ConsentQueryEventEntity result = query.getSingleResult();

			List<PolicyQuery> policies = new ArrayList<PolicyQuery>();
			// Copies each entity's PolicyQuery into a new list, in the order the entity collection
			// iterates.
			for (Iterator<PolicyQueryEntity> iterator = result.getPolicies()
					.iterator(); iterator.hasNext();) {
				PolicyQueryEntity policyQuery = iterator.next();
				policies.add(policyQuery.getPolicyQuery());
			}
			return policies;
		} catch (Exception e) {
			// Every exception from the lookup and from the copy loop ends up here, so a failing
			// getPolicies is also reported as value not found. The cause is attached.
			throw new ValueNotFoundException("Value for '" + event
					+ "' not found", e);
		}

	}

	public List<PolicyQuery> getQueries(ConsentQueryEvent event)
			throws IllegalArgumentException, ValueNotFoundException {

		TypedQuery<ConsentQueryEventEntity> query = em.createNamedQuery(
				"getEvent", ConsentQueryEventEntity.class);
		query.setParameter("name", event.getName());
		query.setParameter("domain", event.getDomain());
		logger.trace("Getting Policies for domain '{}' and event '{}'",
				event.getDomain(), event.getName());

		try {
			ConsentQueryEventEntity result = query.getSingleResult();

			List<PolicyQuery> policies = new ArrayList<PolicyQuery>();
			for (Iterator<PolicyQueryEntity> iterator = result.getPolicies()
					.iterator(); iterator.hasNext();) {
				PolicyQueryEntity policyQuery = iterator.next();
				policies.add(policyQuery.getPolicyQuery());
			}
			return policies;
		} catch (Exception e) {
			// Unlike the other overload, this exception carries no cause.
			throw new ValueNotFoundException("Value for '" + event.getName()
					+ "' not found");
		}

	}
}

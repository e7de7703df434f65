/*
 * Supplies roles for permission checks by finding the actor whose name equals the first element of
 * the identifier array and returning that actor's roles. Any lookup failure is logged and yields
 * an empty list instead of an exception.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.dalsavik.commons.perMissionControl.Role;
import org.dalsavik.commons.perMissionControl.persistence.IPermissionReadRepository;
import org.dalsavik.ttp.dispatcher.common.services.security.model.ActorEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Local(IPermissionReadRepository.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class JpaPermissionReadRepository implements IPermissionReadRepository {

	@PersistenceContext(unitName = "dispatcher")
	private volatile EntityManager em;

	volatile Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public List<Role> getRoles(Object[] identifier) {

		ActorEntity actor;
		try {
			// Only identifier[0] is used. Because it is read inside the try, an empty array is
			// logged and gives an empty list, as do zero or several matching actors.
			actor = (ActorEntity) em
					.createQuery(
							"select a from ActorEntity a where a.name=:identifier")

					.setParameter("identifier", identifier[0]).getSingleResult();

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new ArrayList<Role>();
		}

		if (actor == null) {
			logger.warn("No actor found for Identifier: "
					+ identifier[0].toString());
			return new ArrayList<Role>();
		}
		return actor.getPMCRoles();
	}

}

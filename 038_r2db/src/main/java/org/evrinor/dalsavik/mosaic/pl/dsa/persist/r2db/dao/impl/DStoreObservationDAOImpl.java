/*
 * Maps observation DTOs to stored observation rows looked up by case id and observation id.
 * determineObservation first checks the object cached on the DTO, then queries the database, and
 * persists a new row only when none is found. It stores the result back on the DTO so later calls
 * with that DTO skip the query. Both query methods pass their keys through
 * DStoreGeneric.setWorkaroundOracleEmptyStringAsNull before binding them.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreObservationDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;

public class DStoreObservationDAOImpl extends DStoreObservationDAO
{
	public DStoreObservationDAOImpl(EntityManager em)
	{
		super(em);
	}

	private DStoreObservation map(final ObservationDTO obsDto)
	{
		if (obsDto == null)
			return null;
		DStoreObservation obs = new DStoreObservation();
		obs.setCaseId(obsDto.getCaseId());
		obs.setObservationId(obsDto.getObservationId());
		return obs;
	}

	@Override
	public DStoreObservation findByKeys(String caseId, String observationId) throws DSAException
	{
		// A missing observation id is rejected with error 5 before any query is built.
		if (observationId == null)
			throw new DSAException(5);
		Query q;
		try
		{
			q = em.createNamedQuery("DStoreObservation.findByKeys");
			q.setParameter("caseId", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(caseId));
			q.setParameter("observationId", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(observationId));
			logger.trace("Before: Query: " + q.toString());
			// getSingleResult throws NoResultException when nothing matches, which becomes null.
			// Any other failure, including more than one match, is logged and rethrown through
			// throwDSAException.
			DStoreObservation object = (DStoreObservation) q.getSingleResult();
			logger.trace("After: Query: " + q.toString());
			return object;
		}
		catch (NoResultException e)
		{
			return null;
		}
		catch (Exception e)
		{
			logger.error(e.getLocalizedMessage(), e);
			throw throwDSAException(e);
		}
	}

	@Override
	public List<DStoreObservation> findListByKeys(String caseId, String observationId) throws DSAException
	{
		Query q;
		try
		{
			// A null observation id widens the search to every observation of the case.
			if (observationId == null)
			{
				q = em.createNamedQuery("DStoreObservation.findByCaseId");
				q.setParameter("caseId", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(caseId));
			}
			else
			{
				q = em.createNamedQuery("DStoreObservation.findByKeys");
				q.setParameter("caseId", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(caseId));
				q.setParameter("observationId", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(observationId));
			}
			logger.trace("Before: Query: " + q.toString());
			@SuppressWarnings("unchecked")
			List<DStoreObservation> observationList = q.getResultList();
			logger.trace("After: Query: " + q.toString());
			return observationList;
		}
		catch (NoResultException e)
		{
			return null;
		}
		catch (Exception e)
		{
			logger.error(e.getLocalizedMessage(), e);
			throw throwDSAException(e);
		}
	}

	@Override
	public DStoreObservation determineObservation(final ObservationDTO obsDto) throws DSAException
	{
		if (obsDto == null)
			return null;
		// Both keys are required, because the lookup and the new row are both built from them.
		if (obsDto.getCaseId() == null || obsDto.getObservationId() == null)
			throw new DSAException(9, "ObservationDTO does not have a CaseId or ObservationId");
		if (obsDto.getCachedObject() != null)
			return (DStoreObservation) obsDto.getCachedObject();
		DStoreObservation obs = findByKeys(obsDto.getCaseId(), obsDto.getObservationId());
		if (obs == null)
		{
			obs = map(obsDto);
			if (logger.isDebugEnabled())
				logger.debug("persist " + obs.toShortString());
			// The new row is persisted right away, so later callers that share the EntityManager
			// see it.
			em.persist(obs);
		}
		// Cached in both cases, found or new, so repeated calls with the same DTO return the same
		// instance.
		obsDto.setCachedObject(obs);
		return obs;
	}

	private ObservationDTO map(DStoreObservation obs)
	{
		ObservationDTO obsDto = new ObservationDTO();
		obsDto.setCaseId(obs.getCaseId());
		obsDto.setObservationId(obs.getObservationId());
		return obsDto;
	}

	@Override
	public ObservationDTO determineObservationDTO(DStoreObservation obs) throws DSAException
	{
		if (obs == null)
			return null;
		return map(obs);
	}
}

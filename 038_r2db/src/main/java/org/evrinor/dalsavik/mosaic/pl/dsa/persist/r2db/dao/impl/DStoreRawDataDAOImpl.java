/*
 * Resolves raw data DTOs to stored raw data rows by identifier and maps rows back to DTOs. It also
 * supports removal: it can count how often a row is used and can delete rows found by the orphan
 * query. determineRawData checks the DTO's cached object, then looks the row up by identifier, and
 * persists a new row on a miss. Query failures other than NoResultException are logged and wrapped
 * through throwDSAException.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationRawDataDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreRawDataDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreRawData;

public class DStoreRawDataDAOImpl extends DStoreRawDataDAO
{
	public DStoreRawDataDAOImpl(EntityManager em)
	{
		super(em);
	}

	@Override
	public DStoreRawData find(ObservationRawDataDTO rawDataDto) throws DSAException
	{
		// Calls without an identifier fail with error 5; a null DTO would throw
		// NullPointerException here, which determineRawData prevents by checking first.
		if (rawDataDto.getIdentifier() == null)
			throw new DSAException(5, "not given identifier for DStoreRawData");
		Query q;
		try
		{
			q = em.createNamedQuery("DStoreRawData.find");
			q.setParameter("identifier", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(rawDataDto.getIdentifier()));
			logger.trace("Before: Query: " + q.toString());
			DStoreRawData object = (DStoreRawData) q.getSingleResult();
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

	private DStoreRawData map(final ObservationRawDataDTO rawDataDto)
	{
		final DStoreRawData obsRawData = new DStoreRawData();
		obsRawData.setIdentifier(rawDataDto.getIdentifier());
		obsRawData.setRawData(rawDataDto.getRawData());
		return obsRawData;
	}

	/**
	 * A stored row with the DTO's identifier is reused; otherwise a new raw data row is persisted.
	 * The DTO's cached object makes repeated calls with the same DTO share one row.
	 */
	@Override
	public DStoreRawData determineRawData(final ObservationRawDataDTO rawDataDto) throws DSAException
	{
		if (rawDataDto == null)
			return null;
		if (rawDataDto.getCachedObject() != null)
			return (DStoreRawData) rawDataDto.getCachedObject();
		DStoreRawData obsRawData = find(rawDataDto);
		if (obsRawData == null)
		{
			obsRawData = map(rawDataDto);
			if (logger.isDebugEnabled())
				logger.debug("persist " + obsRawData.toShortString());
			em.persist(obsRawData);
			// The DTO keeps its cached object only when a new row was created. A row found by the
			// query is returned without being cached, so another call with that DTO queries again.
			rawDataDto.setCachedObject(obsRawData);
		}
		return obsRawData;
	}

	@Override
	public boolean gtOnePerHistValByEntity(DStoreRawData rawData) throws DSAException
	{
		// The row needs a database id, so a transient row that was never flushed is rejected with
		// error 5.
		if (rawData == null || rawData.getId() == null)
			throw new DSAException(5, "not given identifier for DStoreRawData");
		Query q;
		try
		{
			// The result is capped at two rows because only "more than one" matters. For example,
			// five matching rows fetch two and give true, while one matching row fetches one and
			// gives false.
			q = em.createNamedQuery("DStoreRawData.getUsagePerHistValByEntity").setMaxResults(2);
			q.setParameter("id", rawData.getId());
			logger.trace("Before: Query: " + q.toString());
			boolean gtOne = q.getResultList().size() == 2;
			logger.trace("After: Query: " + q.toString());
			return gtOne;
		}
		catch (NoResultException e)
		{
			return false;
		}
		catch (Exception e)
		{
			logger.error(e.getLocalizedMessage(), e);
			throw throwDSAException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<DStoreRawData> findsOrphanedRawDatas()
	{
		// Uses the named query DStoreRawData.findsOrphanedRawdatas, which removeOrphanedRawDatas
		// relies on to choose the rows to delete.
		Query q = em.createNamedQuery("DStoreRawData.findsOrphanedRawdatas");
		List<DStoreRawData> resultList = q.getResultList();
		return resultList;
	}

	public void removeOrphanedRawDatas() throws DSAException
	{
		// Removes each row through removeDStoreRawData in its own em.remove call.
		for (DStoreRawData rawData : findsOrphanedRawDatas())
			removeDStoreRawData(rawData);
	}

	@Override
	public void removeDStoreRawData(DStoreRawData rawData) throws DSAException
	{
		em.remove(rawData);
	}

	private ObservationRawDataDTO map(DStoreRawData rawData)
	{
		ObservationRawDataDTO rawDataDto = new ObservationRawDataDTO();
		rawDataDto.setRawData(rawData.getRawData());
		rawDataDto.setIdentifier(rawData.getIdentifier());
		return rawDataDto;
	}

	@Override
	public ObservationRawDataDTO determineRawData(DStoreRawData rawData) throws DSAException
	{
		if (rawData == null)
			return null;
		// Copies only the identifier and raw data content; the database id is not carried into the
		// DTO.
		return map(rawData);
	}
}

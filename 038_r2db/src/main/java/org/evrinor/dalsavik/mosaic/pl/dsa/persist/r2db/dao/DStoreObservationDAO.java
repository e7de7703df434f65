package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import java.util.List;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;

/**
 * An observation is identified by the pair observationId and caseId, the same keys R2Core binds to
 * the named query DStoreObservation.findByKeys. findByKeys yields one observation, findListByKeys
 * every match.
 */
public abstract class DStoreObservationDAO extends DStoreGenericDAO {
	
	/**
	 * Shares the caller's EntityManager and so the caller's transaction.
	 */
	public DStoreObservationDAO(EntityManager em) {
		super(em);
	}

	/** find the data-store-observation instance by given keys.
	 * 
	 * @param observationId observation identifier
	 * @param caseId case identifier
	 * 
	 * @return an instance of data-store-observation
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreObservation findByKeys(String observationId, String caseId) throws DSAException;
	
	/** determine a data-store-observation instance to a given observation-DTO.
	 * 
	 * @param observationDto instance of observation-DTO
	 * 
	 * @return an instance of data-store-observation
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreObservation determineObservation(ObservationDTO observationDto) throws DSAException;
	
	/** find a list of data-store-observations by observation identifier and case identifier.
	 * 
	 * @param observationId observation identifier
	 * @param caseId case identifier
	 * 
	 * @return list of instances of data-store-observations
	 * 
	 * @throws DSAException general exception
	 */
	public abstract List<DStoreObservation> findListByKeys(String observationId, String caseId) throws DSAException;
	
	/** give back the corresponding observation-DTO for a given data-store-observation instance.
	 * 
	 * @param observation instance of data-store-observation
	 * 
	 * @return instance of observation-DTO
	 * 
	 * @throws DSAException general exception
	 */
	public abstract ObservationDTO determineObservationDTO(DStoreObservation observation) throws DSAException;

}

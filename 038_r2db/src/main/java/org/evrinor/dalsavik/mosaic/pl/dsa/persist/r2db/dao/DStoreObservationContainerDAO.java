package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;

/**
 * R2Core treats a null result from determineObservationContainer as an already stored container:
 * already_persist for a single container, an error with code 7 inside a list.
 */
public abstract class DStoreObservationContainerDAO extends DStoreGenericDAO {
	
	/**
	 * Shares the caller's EntityManager and so the caller's transaction.
	 */
	public DStoreObservationContainerDAO(EntityManager em) {
		super(em);
	}

	/** determine a data-store-observation to a give observation-container-DTO if existing.
	 * 
	 * @param obsCont instance of observation-container-DTO
	 * 
	 * @return instance of data-store-observation
	 * 
	 * @throws DSAException general exception 
	 */
	public abstract DStoreObservation determineObservationContainer(ObservationContainerDTO obsCont) throws DSAException;
	
	/** removes the given observation-container-DTO from the related data-store-observation.
	 * 
	 * @param obsCont instance of observation-container-DTO
	 * 
	 * @throws DSAException general exception
	 */
	public abstract void removeObservationContainer(ObservationContainerDTO obsCont) throws DSAException;
	
	/** determines a observation-container-list-DTO to a given data-store-observation.
	 * 
	 * @param observation instance of data-store-observation
	 * 
	 * @return instance of observation-container-list-DTO
	 * 
	 * @throws DSAException general exception
	 */
	public abstract ObservationContainerListDTO determineObservationContainerListDTO(DStoreObservation observation) throws DSAException;
}

package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import java.util.List;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntitySet;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;

/**
 * Contract for data-store-entity-set objects, which tie a data-store-observation to a person or a
 * source. The lookup methods return the first matching set for an observation, and the DTO methods
 * turn a list of sets back into person or source DTOs, one call per kind.
 */
public abstract class DStoreEntitySetDAO extends DStoreGenericDAO {

	/**
	 * Shares the caller's EntityManager and so the caller's transaction.
	 */
	public DStoreEntitySetDAO(EntityManager em) {
		super(em);
	}
	
	/** determine the first data-store-entity-set with the given data-store-observation and observation-person-DTO.
	 * 
	 * @param observation instance of data-store-observation
	 * @param personDto known instance of observation-persion-DTO
	 * 
	 * @return an instance of data-store-entity-set
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreEntitySet determineDStoreEntitySet(DStoreObservation observation, ObservationPersonDTO personDto) throws DSAException;
	
	/** determine the first data-store-entity-set with the given data-store-observation and observation-source-DTO.
	 * 
	 * @param observation instance of data-store-observation
	 * @param sourceDto known instance of observation-source-DTO
	 * 
	 * @return an instance of data-store-entity-set
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreEntitySet determineDStoreEntitySet(DStoreObservation observation, ObservationSourceDTO sourceDto) throws DSAException;
	
	/** removes if exist the given data-store-entity-set object from data-store.
	 * 
	 * @param entitySet instance of data-store-entity-set to be removed
	 * 
	 * @throws DSAException general exception
	 */
	public abstract void removeDStoreEntitySet(DStoreEntitySet entitySet) throws DSAException;
	
	/** give back a list of corresponding observation-person-DTO for the given list of data-store-entity-set.
	 * 
	 * @param entitySets list of data-store-entity-set instances
	 * 
	 * @return list of observation-person-DTO instances
	 * 
	 * @throws DSAException general exception
	 */
	public abstract List<ObservationPersonDTO> determineObservationPersonDTO(List<DStoreEntitySet> entitySets) throws DSAException;
	
	/** give back a list of corresponding observation-source-DTO for the given list of data-store-entity-set.
	 * 
	 * @param entitySets list of data-store-entity-set instances
	 * 
	 * @return list of observation-source-DTO instances
	 * 
	 * @throws DSAException general exception
	 */
	public abstract List<ObservationSourceDTO> determineObservationSourceDTO(List<DStoreEntitySet> entitySets) throws DSAException;
}

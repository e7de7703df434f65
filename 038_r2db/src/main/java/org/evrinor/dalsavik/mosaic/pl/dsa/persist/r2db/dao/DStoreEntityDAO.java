package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntity;

/**
 * Contract for data-store-entity objects, which stand for both observation persons and observation
 * sources; each determine overload and DTO method covers one of the two kinds. All work goes
 * through the EntityManager given to the constructor, so it joins that manager's current
 * transaction and nothing is committed here.
 */
public abstract class DStoreEntityDAO extends DStoreGenericDAO {

	/**
	 * The manager is kept as given, without a null check.
	 */
	public DStoreEntityDAO(EntityManager em) {
		super(em);
	}
	
	/** find single data-store-entity by given unique identifier.
	 * 
	 * @param identifier known identifier for the data-store-entity
	 * 
	 * @return an instance of data-store-entity
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreEntity findByIdentifier(String identifier) throws DSAException;
	
	/** determine if the given data-store-entity is used for more than one data-store-value-element or data-store-raw-data instance.
	 * 
	 * @param entity instance of data-store-entity 
	 * 
	 * @return true is more than one usage was determined
	 * 
	 * @throws DSAException general exception 
	 */
	public abstract boolean gtOneUsageByEntity(DStoreEntity entity) throws DSAException;
	
	/** determine the data-store-entity for the given observation-person-DTO, if not found new entity will be generated.
	 * 
	 * @param personDto instance of observation-person-DTO
	 * 
	 * @return an instance of data-store-entity
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreEntity determineDStoreEntity(ObservationPersonDTO personDto) throws DSAException;
	
	/** determine the data-store-entity for the given observation-source-DTO, if not found new entity will be generated.
	 * 
	 * @param sourceDto instance of observation-source-DTO
	 * 
	 * @return an instance of data-store-entity
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreEntity determineDStoreEntity(ObservationSourceDTO sourceDto) throws DSAException;
	
	/** remove if exist the given data-store-entity object from data-store.
	 * 
	 * @param entity instance of data-store-entity to be removed
	 * 
	 * @throws DSAException general exception
	 */
	public abstract void removeDStoreEntity(DStoreEntity entity) throws DSAException;
	
	/** give back a corresponding observation-person-DTO for the given data-store-entity.
	 * 
	 * @param entity instance of deta-store-entity
	 * 
	 * @return instance of observation-person-DTO
	 * 
	 * @throws DSAException general exception
	 */
	public abstract ObservationPersonDTO determinePersonDTO(DStoreEntity entity) throws DSAException;
	
	/** give back a corresponding observation-source-DTO for the given data-store-entity.
	 * 
	 * @param entity instance of deta-store-entity
	 * 
	 * @return instance of observation-source-DTO
	 * 
	 * @throws DSAException general exception
	 */
	public abstract ObservationSourceDTO determineSourceDTO(DStoreEntity entity) throws DSAException;

}

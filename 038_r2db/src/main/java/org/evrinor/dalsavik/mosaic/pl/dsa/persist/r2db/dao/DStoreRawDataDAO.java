package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationRawDataDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreRawData;

/**
 * The two determineRawData overloads go in opposite directions: a DTO yields a stored raw-data
 * object, and a stored object yields a DTO. gtOnePerHistValByEntity tells whether the raw data is
 * referenced by more than one value element value.
 */
public abstract class DStoreRawDataDAO extends DStoreGenericDAO {
	
	/**
	 * Shares the caller's EntityManager and so the caller's transaction.
	 */
	public DStoreRawDataDAO(EntityManager em) {
		super(em);
	}

	/** find the first data-store-raw-data by observation-raw-data-DTO.
	 * 
	 * @param rawDataDto instance of observation-raw-data-DTO
	 * 
	 * @return instance of data-store-raw-data
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreRawData find(ObservationRawDataDTO rawDataDto) throws DSAException;
	
	/** determine the first data-store-raw-data with the given observation-raw-data-DTO
	 * 
	 * @param rawDataDto instance of observation-raw-data-DTO
	 * 
	 * @return instance of data-store-raw-data
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreRawData determineRawData(ObservationRawDataDTO rawDataDto) throws DSAException;
	
	/** determine if the given data-store-raw-data has more than one related data-store-value-element-value object.
	 * 
	 * @param rawData instance of data-store-raw-data
	 * 
	 * @return true, if determined more than one related data-store-value-element-value
	 * 
	 * @throws DSAException general exception
	 */
	public abstract boolean gtOnePerHistValByEntity(DStoreRawData rawData) throws DSAException;
	
	/** removes if exist the given data-store-raw-data instance from data-store.
	 * 
	 * @param rawData instance of data-store-raw-data to be deleted
	 * 
	 * @throws DSAException general exception
	 */
	public abstract void removeDStoreRawData(DStoreRawData rawData) throws DSAException;
	
	/** give back in relation to the given parameter data-store-raw-data instance a corresponding observation-raw-data-DTO.
	 * 
	 * @param rawData instance of data-store-raw-data
	 * 
	 * @return instance of observation-raw-data-DTO
	 * 
	 * @throws DSAException general exception
	 */
	public abstract ObservationRawDataDTO determineRawData(DStoreRawData rawData) throws DSAException;

}

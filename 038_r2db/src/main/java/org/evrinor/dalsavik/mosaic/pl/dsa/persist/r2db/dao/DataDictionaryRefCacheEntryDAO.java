package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DataDictionaryRefCacheEntry;

/**
 * Contract for the cached data-dictionary references. An entry is found by its public reference
 * identifier, and determine methods convert between a DDReferenceDTO and its cache entry in either
 * direction.
 */
public abstract class DataDictionaryRefCacheEntryDAO extends DStoreGenericDAO {
	
	/**
	 * Shares the caller's EntityManager and so the caller's transaction.
	 */
	public DataDictionaryRefCacheEntryDAO(EntityManager em) {
		super(em);
	}

	/** search for instance of data-dictionary reference cach entry by given public data-dictionary reference identifier.
	 * 
	 * @param publicDdReferenceId data-dictionary identifier
	 * 
	 * @return instance of data-dictionary reference cach entry
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DataDictionaryRefCacheEntry findByPublicDDReferenceID(String publicDdReferenceId)throws DSAException;
	
	/** determine an instance of data-dictionary reference cach entry for the given data-dictionary reference instance.
	 * 
	 * @param ddReferenceDto instance of data-dictionary reference
	 * 
	 * @return data-dictionary reference cach entry
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DataDictionaryRefCacheEntry determineDataDictionaryRefCacheEntry(DDReferenceDTO ddReferenceDto)throws DSAException;
	
	/** give back in relation to a given data-dictionary reference cache entry an instance of corresponding data-dictionary reference.
	 * 
	 * @param refCacheEntry instance of data-dictionary reference cache entry
	 * 
	 * @return corresponding instance of data-dictionary reference
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DDReferenceDTO determineDDReferenceDTO(DataDictionaryRefCacheEntry refCacheEntry)throws DSAException;
}

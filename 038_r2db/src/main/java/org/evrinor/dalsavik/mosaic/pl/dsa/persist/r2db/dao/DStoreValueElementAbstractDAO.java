package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import java.util.List;

import javax.persistence.EntityManager;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntity;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreRawData;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValueElementAbstract;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValueElementGroup;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValueElementValue;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DataDictionaryRefCacheEntry;

/**
 * Contract for data-store value elements. Groups and values share the abstract type, so a list can
 * mix both and determineDStoreValueElementAbstract can take either kind of DTO. The three
 * determine methods take the same parameters: the element list, the parent element, the related
 * raw data, an optional data-store-entity and the insert mode. The insert mode decides whether new
 * data is always written or existing data is updated when value, or value and timestamp, match.
 * Lookups go either by parent and data-dictionary reference or by parent and identifier.
 */
public abstract class DStoreValueElementAbstractDAO extends DStoreGenericDAO {
	
	/**
	 * Shares the caller's EntityManager and so the caller's transaction.
	 */
	public DStoreValueElementAbstractDAO(EntityManager em) {
		super(em);
	}

	/** find the first data-store-value-element by given parent data-store-value-element and reference to data-dicitionary for the data-store-value-element.
	 * 
	 * @param parent instance of data-store-value-element which is in relation to the searched data-store-value-element
	 * @param ddRef instance references to field in the data-dictionary for the searched data-store-value-element
	 * 
	 * @return instance of data-store-value-element
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreValueElementAbstract findByParentAndDDRef(DStoreValueElementAbstract parent, DataDictionaryRefCacheEntry ddRef) throws DSAException;
	
	/** search for given parameter the data-store-value-element with the defined configurations.
	 * 
	 * @param parent instance of data-store-value-element which is in relation to the searched data-store-value-element
	 * @param identifier identifier of the searched data-store-value-element
	 * 
	 * @return instance of data-store-value-element
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreValueElementAbstract findByParentAndIdentifier(DStoreValueElementAbstract parent, String identifier) throws DSAException;
	
	/** determine for a given observation-value-element-value-DTO a corresponding data-store-value-element-value object.
	 * 
	 * @param valueDto instance of observation-value-element-value-DTO for operation
	 * @param valueElements reference to list of data-store-value-element objects for consideration in operation
	 * @param parent instance of data-store-value-element which is parent of the to be determined data-store-value-element-value-object
	 * @param rawData instance of data-store-raw-data which is related to the data-store-value-element
	 * @param entity data-store-entity if this value in data-store-structure defined
	 * @param insertMode type for insert modes
	 * 
	 * @return instance of data-store-value-element-value
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreValueElementValue determineDStoreValueElementValue(ObservationValueElementValueDTO valueDto, List<DStoreValueElementAbstract> valueElements, DStoreValueElementAbstract parent, DStoreRawData rawData, DStoreEntity entity, DStoreValueElementInsertMode insertMode) throws DSAException;

	/** determine for a given observation-value-element-group-DTO a corresponding data-store-value-element-group object.
	 * 
	 * @param groupDto instance of observation-value-element-group-DTO for operation
	 * @param valueElements reference to list of data-store-value-element objects for consideration in operation
	 * @param parent instance of data-store-value-element which is parent of the to be determined data-store-value-element-group-object
	 * @param rawData instance of data-store-raw-data which is related to the data-store-value-element
	 * @param entity data-store-entity if this value in data-store-structure defined
	 * @param insertMode type for insert modes
	 * 
	 * @return instance of data-store-value-element-group
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreValueElementGroup determineDStoreValueElementGroup(ObservationValueElementGroupDTO groupDto, List<DStoreValueElementAbstract> valueElements, DStoreValueElementAbstract parent, DStoreRawData rawData, DStoreEntity entity, DStoreValueElementInsertMode insertMode) throws DSAException;
	
	/** determine the data-store-value-element to a given observation-value-element-abstract-DTO.
	 * 
	 * @param abstractDto instance of observation-value-element-abstract-DTO for operation
	 * @param valueElements reference to list of data-store-value-element objects for consideration in operation
	 * @param parent instance of data-store-value-element which is parent of the to be determined data-store-value-element
	 * @param rawData instance of data-store-raw-data which is related to the data-store-value-element
	 * @param entity data-store-entity if this value in data-store-structure defined
	 * @param insertMode type for insert modes
	 * 
	 * @return instance of data-store-value-element
	 * 
	 * @throws DSAException general exception
	 */
	public abstract DStoreValueElementAbstract determineDStoreValueElementAbstract(ObservationValueElementAbstractDTO abstractDto, List<DStoreValueElementAbstract> valueElements, DStoreValueElementAbstract parent, DStoreRawData rawData, DStoreEntity entity, DStoreValueElementInsertMode insertMode) throws DSAException;
	
	/** removes the given list of data-store-value-element objects from data-store.
	 * 
	 * @param valueElements reference to list of data-store-value-element objects to be deleted
	 * 
	 * @throws DSAException general exception
	 */
	public abstract void removeDStoreValueElementAbstractList(List<DStoreValueElementAbstract> valueElements) throws DSAException;
	
	/** determine a list of observation-value-element-abstract-DTO objects for a given list of data-store-value-element objects.
	 * 
	 * @param valueElements reference to list of data-store-value-element objects for consideration in operation
	 * 
	 * @return list of observation-value-element-abstract-DTO objects
	 * 
	 * @throws DSAException general exception
	 */
	public abstract List<ObservationValueElementAbstractDTO> determineObsValueElemAbsractList(List<DStoreValueElementAbstract> valueElements) throws DSAException;
}

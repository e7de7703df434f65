package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.QueryTimeoutException;
import javax.persistence.TransactionRequiredException;

import org.apache.commons.lang.StringUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementCategoryDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreEntityDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreValueElementAbstractDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreValueElementInsertMode;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DataDictionaryRefCacheEntryDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntity;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreRawData;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValue;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValueElementAbstract;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValueElementGroup;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreValueElementValue;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DataDictionaryRefCacheEntry;

/**
 * Converts observation DTO trees into persisted value-element trees and back, and deletes such
 * trees. Value-to-rawData links for existing values are written by native SQL.
 */
public class DStoreValueElementAbstractDAOImpl extends DStoreValueElementAbstractDAO {

	/**
	 * Built once per class because it depends only on the JoinTable mapping of
	 * DStoreValue.rawDatas. The Query below is per instance because it belongs to one
	 * EntityManager.
	 */
	private static String add_rawdata_native_sql = null;
	private Query add_rawdata_native_sql_query;

	public DStoreValueElementAbstractDAOImpl(EntityManager em) {
		super(em);
	}

	/** (re-)search a DStoreValueElementAbstract by DataDictionaryRefCacheEntry (in persistence context)
	 * 
	 * @param targetParentValElem search ValueElement in this list
	 * @param ddRef DataDictionaryRefCacheEntry search ValueElement in targetValueElementList for this ddRef (by PublicDDReferenceID)
	 * @return found ValueElement, or null if it is not found
	 * @throws DSAException Exception look at DSAException.getMessage() for reason
	 */
	@Override
	public DStoreValueElementAbstract findByParentAndDDRef(DStoreValueElementAbstract targetParentValElem, DataDictionaryRefCacheEntry ddRef) throws DSAException {
		if (ddRef == null) {
			throw new DSAException(5);
		}
		try {
			Query q = em.createNamedQuery("DStoreValueElementAbstract.findByParentAndDDRef");
			q.setParameter("parentValueElement", targetParentValElem);
			q.setParameter("ddref", ddRef);
			logger.trace("Before: Query: " + q.toString());
			// More than one match raises NonUniqueResultException, which the generic catch
			// converts into a DSAException. Only "no match" returns null.
			DStoreValueElementAbstract object = (DStoreValueElementAbstract) q.getSingleResult();
			logger.trace("After: Query: " + q.toString());
			return object;
		} catch (NoResultException e) {
			// if "id" is not found, a null object is returned
			return null;
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw throwDSAException(e);
		}
	}

	/** search a DStoreValueElementAbstract by identifier (in persistence context)
	 * 
	 * @param targetParentValElem starting node for the list of values to search in. search ValueElement in this list for this identifier
	 * @param identifier identifier of the searched ValueElement
	 * @return found ValueElement, or null if it is not found
	 * @throws DSAException Exception look at DSAException.getMessage() for reason
	 */
	@Override
	public DStoreValueElementAbstract findByParentAndIdentifier(DStoreValueElementAbstract targetParentValElem, String identifier) throws DSAException {
		if (identifier == null) {
			throw new DSAException(5);
		}
		try {
			Query q = em.createNamedQuery("DStoreValueElementAbstract.findByParentAndIdentifier");
			q.setParameter("parentValueElement", targetParentValElem);
			// Oracle stores an empty string as null, so the identifier is passed through
			// DStoreGeneric's workaround before binding.
			q.setParameter("identifier", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(identifier));
			logger.trace("Before: Query: " + q.toString());
			DStoreValueElementAbstract object = (DStoreValueElementAbstract) q.getSingleResult();
			logger.trace("After: Query: " + q.toString());
			return object;
		} catch (NoResultException e) {
			// if "id" is not found, a null object is returned
			return null;
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw throwDSAException(e);
		}
	}

	/**
	 * Copies unit, identifier and timestamp only. The caller sets the DD reference, entity and
	 * parent, and the value goes into the history separately.
	 */
	protected DStoreValueElementValue map(ObservationValueElementValueDTO valueElemValueDto) {
		if (valueElemValueDto == null) {
			return null;
		}

		DStoreValueElementValue valueElemValue = new DStoreValueElementValue();
		valueElemValue.setUnit(valueElemValueDto.getUnit());
		valueElemValue.setIdentifier(valueElemValueDto.getIdentifier());
		valueElemValue.setObservationTime(valueElemValueDto.getTimestamp());

		return valueElemValue;
	}

	/** initiate (only once) the 'add_rawdata_native_sql' string, needed for method 'addRawDataNative'
	 * @throws DSAException 
	 */
	private void initForRawDataNativeInsertQuery() throws DSAException {
		// Not synchronized. Concurrent first calls may both build the string, but they build the
		// same text.
		if (add_rawdata_native_sql == null) {
			String value_rawdata_relation_table_name;
			String value_rawdata_relation_column_name_rawdata;
			String value_rawdata_relation_column_name_value;
			try {
				value_rawdata_relation_table_name = DStoreValue.class.getDeclaredField("rawDatas").getAnnotation(JoinTable.class).name();
				JoinColumn[] joinColumns = DStoreValue.class.getDeclaredField("rawDatas").getAnnotation(JoinTable.class).joinColumns();
				// Exactly one column per side is required, because the insert binds a single id
				// for each side.
				if (joinColumns.length != 1) {
					logger.error("unexpected  amount of JoinColumns (" + joinColumns.length + ")");
					throw new DSAException(4);
				}
				// Under JPA the joinColumns of a JoinTable point at the owning side, DStoreValue,
				// so this first column receives ?1, which addRawDataNative binds to the value id.
				value_rawdata_relation_column_name_rawdata = joinColumns[0].name();
				JoinColumn[] inverseJoinColumns = DStoreValue.class.getDeclaredField("rawDatas").getAnnotation(JoinTable.class).inverseJoinColumns();
				if (inverseJoinColumns.length != 1) {
					logger.error("unexpected  amount of InverseJoinColumns (" + inverseJoinColumns.length + ")");
					throw new DSAException(4);
				}
				value_rawdata_relation_column_name_value = inverseJoinColumns[0].name();
			} catch (SecurityException e) {
				logger.error("reflection problem for native sql insert into jointable rawdata<->value: " + e.getLocalizedMessage(), e);
				throw new DSAException(4, e.getLocalizedMessage(), e);
			} catch (NoSuchFieldException e) {
				logger.error("reflection problem for native sql insert into jointable rawdata<->value: " + e.getLocalizedMessage(), e);
				throw new DSAException(4, e.getLocalizedMessage(), e);
			}
			// For a table T with join column A and inverse column B this gives "INSERT INTO T (A,
			// B) VALUES (?1, ?2)".
			add_rawdata_native_sql = "INSERT INTO " + value_rawdata_relation_table_name +
					" (" + value_rawdata_relation_column_name_rawdata + ", " + value_rawdata_relation_column_name_value + ") VALUES (?1, ?2)";
			if (logger.isDebugEnabled()) {
				logger.debug("created add_rawdata_native_sql-String");
			}
		}
	}

	/** adds the relation between an existing value and a rawData element
	 * by a native insert into the join table value<->rawData
	 * 
	 * @param value
	 * @param rawData
	 * @throws DSAException
	 */
	private void addRawDataNative(DStoreValue value, DStoreRawData rawData) throws DSAException {
		initForRawDataNativeInsertQuery();

		try {
			// The flush assigns ids to newly persisted value and rawData objects and writes their
			// rows first, because the native insert bypasses the persistence context and
			// references both rows by id. It also writes pending changes, such as a timestamp
			// moved in UPDATE_IF_SAME_VALUE mode.
			em.flush();
			// A null id after the flush means the object was never passed to persist on this
			// EntityManager.
			if (value.getId() == null) {
				logger.error("value ID is not given, object not persist?");
				throw new DSAException(4);
			}
			if (rawData.getId() == null) {
				logger.error("rawData ID is not given, object not persist?");
				throw new DSAException(4);
			}
			// Created lazily once per instance and reused with new parameters on every call.
			if (add_rawdata_native_sql_query == null) {
				add_rawdata_native_sql_query = em.createNativeQuery(add_rawdata_native_sql);
				if (logger.isDebugEnabled()) {
					logger.debug("created add_rawdata_native_sql-Query");
				}
			}
			add_rawdata_native_sql_query.setParameter(1, value.getId())
					.setParameter(2, rawData.getId())
					.executeUpdate();
		} catch (IllegalArgumentException e) {
			logger.error("illegal argument for 'createNativeQuery()' or wrong position for 'setParameter()': " + e.getLocalizedMessage(), e);
			throw new DSAException(4, e.getLocalizedMessage(), e);
		} catch (IllegalStateException e) {
			logger.error("wrong type of query (select, criteria): " + e.getLocalizedMessage(), e);
			throw new DSAException(4, e.getLocalizedMessage(), e);
		} catch (TransactionRequiredException e) {
			// TransactionRequiredException and QueryTimeoutException extend PersistenceException,
			// so their catches must stay ahead of the PersistenceException catch. Missing
			// transactions and generic persistence errors map to code 1, and timeouts map to code
			// 3.
			logger.error("there is no transaction: " + e.getLocalizedMessage(), e);
			throw new DSAException(1, e.getLocalizedMessage(), e);
		} catch (QueryTimeoutException e) {
			logger.error("query timeout: " + e.getLocalizedMessage(), e);
			throw new DSAException(3, e.getLocalizedMessage(), e);
		} catch (PersistenceException e) {
			logger.error("persistence error: " + e.getLocalizedMessage(), e);
			throw new DSAException(1, e.getLocalizedMessage(), e);
		}
	}

	/** derives an DStoreValueElementValue from received ObservationValueElementValueDTO
	 * <BR>(section 'derive ValueElements from ObservationValue')
	 * 
	 * Consistence of all given objects must be ensured!
	 * - parentValueElementList is the list with all child of targetParentObsVal
	 * - targetParentObsVal is the  parent of this new DStoreValueElementValue (may be null, if this is a MAIN element)
	 * 
	 * @param valElemValDto ObservationValueElementValueDTO to be persisted (must be connected with a persistet parent/parentList)
	 * @param parentValueElementList superior list in DStore to restrict query space
	 * @param targetParentObsVal > must match with parentValueElementList; if this ObsVal is null, this ValueElement will be a main
	 * 				> if DowncastingMode: this is not the superior ValueElement!!!
	 * @param rawData the RawData Object created by this transfer/observation
	 * @param sourceEntity Entity of the 'targetParentObsVal' (if given, else null and fetch own Entity)
	 * @param insertMode how to deal with existed values for this ValueElement
	 * @return DStoreValueElementValue object, 'null' if the given DTO is null
	 * @throws DSAException 
	 */
	@Override
	public DStoreValueElementValue determineDStoreValueElementValue(ObservationValueElementValueDTO valElemValDto,
			List<DStoreValueElementAbstract> parentValueElementList, DStoreValueElementAbstract targetParentObsVal,
			DStoreRawData rawData, DStoreEntity sourceEntity, DStoreValueElementInsertMode insertMode) throws DSAException {
		if (valElemValDto == null) {
			return null;
		}

		// for every DStore-POJO the 'identifier' must be given at DTO
		// check if received object has an 'identifier'
		if (valElemValDto.getIdentifier() == null) {
			throw new DSAException(9, "Identifier of ObservationValueElementValueDTO is null");
		}

		// for every DStoreValueElement the DataDictionaryRef must be given at DTO
		// check if received object has the required DataDictionary reference
		if (valElemValDto.getDataDictionaryRef() == null ||
				valElemValDto.getDataDictionaryRef().getPublicDDReferenceID() == null ||
				valElemValDto.getDataDictionaryRef().getUniformResourceLocator() == null) {
			throw new DSAException(10,
					"ObservationValueElementValueDTO does not contain a DDReference (" + valElemValDto.toStyledString() + ")");
		}

		// received object must have a timestamp
		if (valElemValDto.getTimestamp() == null) {
			throw new DSAException(5, "ObservationValueElementValueDTO does not contain a timestamp (" + valElemValDto.toStyledString() + ")");
		}

		// check if dto was already converted at an earliar point
		if (valElemValDto.getCachedObject() != null) {
			// return persisted object
			return (DStoreValueElementValue) valElemValDto.getCachedObject();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("ValueCategory: " + valElemValDto.getCategory().toString() + ", " + valElemValDto.getDataDictionaryRef().getPublicDDReferenceID() + " = " +
					valElemValDto.getValue() + (valElemValDto.getUnit() != null ? valElemValDto.getUnit() : ""));
		}

		// 1. check received children of parentValueElementList
		// if found: load DStoreValueElementValue from persistence context
		// if not found: create new DStoreValueElementValue
		DStoreValueElementValue foundValueElemValue = null;
		DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
		// Matching uses the identifier only, among the in-memory children of the given parent, and
		// the comparison is null-safe. A group with the same identifier makes the cast fail, so
		// identifiers must be unique across values and groups under one parent.
		for (DStoreValueElementAbstract child : parentValueElementList) {
			if (StringUtils.equals(child.getIdentifier(), valElemValDto.getIdentifier())) {
				foundValueElemValue = (DStoreValueElementValue) child;
				break;
			}
		}
		if (foundValueElemValue == null) {
			// value was not found in persistence context
			// create new DStoreValueElementValue

			DataDictionaryRefCacheEntryDAO ddrefEntrDao = new DataDictionaryRefCacheEntryDAOImpl(em);
			DataDictionaryRefCacheEntry ddRef = ddrefEntrDao.determineDataDictionaryRefCacheEntry(valElemValDto.getDataDictionaryRef());

			foundValueElemValue = map(valElemValDto);
			foundValueElemValue.setDataDictionaryRefCacheEntry(ddRef);

			if (sourceEntity == null) {
				// For values the entity must already exist. It is looked up by the unique name of
				// the ObservationSourceRef, and a miss is code 6. The resolved entity is then
				// passed on to all children.
				sourceEntity = entityDao.findByIdentifier(valElemValDto.getObservationSourceRef().getUniqueName());
				if (sourceEntity == null) {
					throw new DSAException(6, "EntityIdentifier '" + valElemValDto.getObservationSourceRef().getUniqueName() +
							"' (used as ObservationSourceRef for ItemName '" + valElemValDto.getItemName() + "') " +
							"does not exist neither in persitence context nor in this DTO");
				}
			}
			foundValueElemValue.setEntity(sourceEntity);
			foundValueElemValue.setParentValueElement(targetParentObsVal);
			// The new element goes into the parent's list before persist, so a later DTO with the
			// same identifier in the same transfer finds it in the loop above instead of creating
			// a duplicate.
			parentValueElementList.add(foundValueElemValue);

			// persist all all consistances are done
			if (logger.isDebugEnabled()) {
				logger.debug("persist " + foundValueElemValue.toShortString());
			}
			// After persist the DTO caches this entity, which is what the cache check above
			// returns on a repeated call.
			em.persist(foundValueElemValue);

			// create (also persist) all children (by recursion)
			// happens automatically

			// it is possible that there are child values which are valueElemValue and are already converted
			// but this will not matter, because the cache will used at method caller
			// - and some will not set to new DStoreValueElementValue-target

			valElemValDto.setCachedObject(foundValueElemValue);
		} else {
			// value received by DTO is already existed
			// check DDRefurl for consistance
			if (!StringUtils.equals(foundValueElemValue.getDataDictionaryRefCacheEntry().getPublicDDReferenceID(), valElemValDto.getDataDictionaryRef().getPublicDDReferenceID())) {
				throw new DSAException(8,
						"ValueElementValue '" + valElemValDto.getIdentifier() + "' has different PublicDDReferenceID, " +
								"persisted: '" + foundValueElemValue.getDataDictionaryRefCacheEntry().getPublicDDReferenceID() + "', " +
								"DTO: " + valElemValDto.getDataDictionaryRef().getPublicDDReferenceID());
			}
		}

		// 2. DStoreValueElementValue value handling
		// search in DB for different values (and raw date ID correspondence)

		DStoreValue foundValue = null;
		// ALWAYS skips the history search, so a new DStoreValue is appended even when an identical
		// value and timestamp already exist.
		if (insertMode != DStoreValueElementInsertMode.ALWAYS) {
			// (optimisation for child values to prevent superfluous search)
			for (DStoreValue value : foundValueElemValue.getValueHistory()) {
				// a) check for same VALUE
				if (StringUtils.equals(value.getValue(), valElemValDto.getValue())) {
					switch (insertMode) {
					case UPDATE_IF_SAME_VALUE_AND_TS:
						// Timestamps must be equal to the millisecond. For example, if the history
						// holds "5" at t1 and the DTO brings "5" at t2, this mode finds no match
						// and appends a new entry. UPDATE_IF_SAME_VALUE would instead move the
						// entry to t2 and link the rawData.
						if (value.getTimestamp().compareTo(valElemValDto.getTimestamp()) == 0) {
							// same value + same timestamp
							// -> value is already found, now add rawDate to relation
							addRawDataNative(value, rawData);
							foundValue = value;
						}
						break;
					case UPDATE_IF_SAME_VALUE:
						// The stored timestamp only moves forward. With an older DTO timestamp it
						// stays, but the rawData is still linked.
						if (value.getTimestamp().before(valElemValDto.getTimestamp())) {
							// value is in the DB, but also in this transfer
							// -> change timestamp to transfer-stamp (because its longer valid)
							value.setTimestamp(valElemValDto.getTimestamp());
						}
						// value is already found, now add rawDate to relation
						if (!value.getRawData().contains(rawData)) {
							addRawDataNative(value, rawData);
						}
						foundValue = value;
						break;
					// Reached only when a history value matches. With no match, any mode falls
					// through to creating a new entry.
					default:
						throw new DSAException(4, "Unknown insertMode " + insertMode.toString());
					}
					// The first matching history entry wins, and later ones are not examined.
					if (foundValue != null) {
						// expected result has found... exit :-)
						break;
					}
				}
			}
		}

		if (foundValue == null) {
			// there is NO existing value for the observation value
			// -> create new ValueElementValue.value
			foundValue = new DStoreValue();
			foundValue.setValue(valElemValDto.getValue());
			// With no coded value in the DTO, the plain value is stored as the coded value as
			// well.
			foundValue.setCodedValue(valElemValDto.getCodedValue() != null ? valElemValDto.getCodedValue() : valElemValDto.getValue());
			foundValue.setTimestamp(valElemValDto.getTimestamp());

			foundValue.getRawData().add(rawData);

			// Children are processed after this, with this element as their parent and with the
			// sourceEntity resolved here.
			foundValueElemValue.getValueHistory().add(foundValue);
		}

		// found or created value can contain also new values (or exists also in DB)
		// loop over child values
		for (ObservationValueElementAbstractDTO valElemDto : valElemValDto.getChildValues()) {
			// create new value
			determineDStoreValueElementAbstract(valElemDto, foundValueElemValue.getChildValueElements(), foundValueElemValue, rawData, sourceEntity, insertMode);
		}

		return foundValueElemValue;
	}

	protected DStoreValueElementGroup map(ObservationValueElementGroupDTO valueElemGrpDto) {
		if (valueElemGrpDto == null) {
			return null;
		}

		DStoreValueElementGroup valueElemGrp = new DStoreValueElementGroup();
		valueElemGrp.setIdentifier(valueElemGrpDto.getIdentifier());

		return valueElemGrp;
	}

	/** derives an DStoreValueElementGroup from received ObservationValueElementGroupDTO
	 * <BR>(section 'derive ValueElements from ObservationValue')
	 * <BR>!!! works also recursive !!!
	 * 
	 * Consistence of all given objects must be ensured!
	 * - parentValueElementList is the list with all child of targetParentObsVal
	 * - targetParentObsVal is the  parent of this new DStoreValueElementValue (may be null, if this is a MAIN element)
	 * 
	 * @param valElemGrpDto ObservationValueElementGroupDTO to be persisted (must be connected with a persistet parent/parentList)
	 * @param parentValueElementList superior list in DStore to restrict query space
	 * @param targetParentObsVal > must match with parentValueElementList; if this ObsVal is null, this ValueElement will be a main
	 * 				> if DowncastingMode: this is not the superior ValueElement!!!
	 * @param rawData the RawData Object created by this Transfer/Observation
	 * @param sourceEntity Entity of the 'targetParentObsVal' (if given, else null and fetch own Entity)
	 * @param insertMode how to deal with existed values for this valueElement
	 * @return DStoreValueElementGroup object
	 * @throws DSAException
	 */
	@Override
	public DStoreValueElementGroup determineDStoreValueElementGroup(ObservationValueElementGroupDTO valElemGrpDto,
			List<DStoreValueElementAbstract> parentValueElementList, DStoreValueElementAbstract targetParentObsVal,
			DStoreRawData rawData, DStoreEntity sourceEntity, DStoreValueElementInsertMode insertMode) throws DSAException {
		if (valElemGrpDto == null) {
			return null;
		}

		// for every DStore-POJO the 'identifier' must be given at DTO
		// check if received object has an 'identifier'
		if (valElemGrpDto.getIdentifier() == null) {
			throw new DSAException(9, "Identifier of ObservationValueElementValueDTO is null");
		}
		// check if received object has the required DataDictionary reference
		// can not be checked, can be null

		// received object must have a timestamp
		// can not be checked

		// check if dto was already converted at an earliar point
		if (valElemGrpDto.getCachedObject() != null) {
			// return persisted object
			return (DStoreValueElementGroup) valElemGrpDto.getCachedObject();
		}

		// 1. check received children of parentValueElementList
		// if found: load DStoreValueElementValue from persistence context
		// if not found: create new DStoreValueElementValue
		// check received children of parentList
		DStoreValueElementGroup foundValueElemGroup = null;
		DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
		for (DStoreValueElementAbstract child : parentValueElementList) {
			if (StringUtils.equals(child.getIdentifier(), valElemGrpDto.getIdentifier())) {
				foundValueElemGroup = (DStoreValueElementGroup) child;
				break;
			}
		}

		// Resolved before the existence check, so this also runs for groups that are already
		// persisted.
		DataDictionaryRefCacheEntryDAO ddrefEntrDao = new DataDictionaryRefCacheEntryDAOImpl(em);
		DataDictionaryRefCacheEntry ddRef = ddrefEntrDao.determineDataDictionaryRefCacheEntry(valElemGrpDto.getDataDictionaryRef());

		if (foundValueElemGroup == null) {
			// value was not found in persistence context
			// create new DStoreValueElementGroup
			foundValueElemGroup = map(valElemGrpDto);
			foundValueElemGroup.setDataDictionaryRefCacheEntry(ddRef);

			if (sourceEntity == null) {
				// Groups obtain their entity from the ObservationSourceRef through
				// determineDStoreEntity, unlike values, which require an existing entity.
				sourceEntity = entityDao.determineDStoreEntity(valElemGrpDto.getObservationSourceRef());
			}
			foundValueElemGroup.setEntity(sourceEntity);
			foundValueElemGroup.setParentValueElement(targetParentObsVal);
			parentValueElementList.add(foundValueElemGroup);

			// persist all all consistances are done
			if (logger.isDebugEnabled()) {
				logger.debug("persist " + foundValueElemGroup.toShortString());
			}
			em.persist(foundValueElemGroup);

			// create (also persist) all children (by recursion)
			// happens automatically

			valElemGrpDto.setCachedObject(foundValueElemGroup);
		} else {
			// value received by DTO is already existed
			// check DDRefurl for consistance
			if (foundValueElemGroup.getDataDictionaryRefCacheEntry() != null && valElemGrpDto.getDataDictionaryRef() == null ||
					foundValueElemGroup.getDataDictionaryRefCacheEntry() == null && valElemGrpDto.getDataDictionaryRef() != null ||
					foundValueElemGroup.getDataDictionaryRefCacheEntry() != null && valElemGrpDto.getDataDictionaryRef() != null &&
							!StringUtils.equals(foundValueElemGroup.getDataDictionaryRefCacheEntry().getPublicDDReferenceID(), valElemGrpDto.getDataDictionaryRef().getPublicDDReferenceID())) {
				// A mismatch means one side has a DD reference and the other has none, or both
				// have one with different PublicDDReferenceIDs. Both null counts as consistent.
				throw new DSAException(8,
						"ValueElementGroup '" + valElemGrpDto.getIdentifier() + "' has different PublicDDReferenceID, " +
								"persisted: '" + (foundValueElemGroup.getDataDictionaryRefCacheEntry() != null ? foundValueElemGroup.getDataDictionaryRefCacheEntry().getPublicDDReferenceID() : null) + "', " +
								"DTO: " + (valElemGrpDto.getDataDictionaryRef() != null ? valElemGrpDto.getDataDictionaryRef().getPublicDDReferenceID() : null));
			}
			// value of persisted known group already exists
			// no value update for group object
		}

		// found or created value can contain also new values (or exists also in DB)
		// loop over child values
		for (ObservationValueElementAbstractDTO valElemDto : valElemGrpDto.getChildValues()) {
			// create new value
			determineDStoreValueElementAbstract(valElemDto, foundValueElemGroup.getChildValueElements(), foundValueElemGroup, rawData, sourceEntity, insertMode);
		}

		return foundValueElemGroup;
	}

	/** derives an DStoreValueElementAbstract from received ObservationValueElementAbstractDTO
	 * <BR>(section 'derive ValueElements from ObservationValue')
	 * <BR>!!! works also recursive !!!
	 * 
	 * Consistence of all given objects must be ensured!
	 * - parentValueElementList is the list with all child of targetParentObsVal
	 * - targetParentObsVal is the  parent of this new DStoreValueElementValue (may be null, if this is a MAIN element)
	 * 
	 * @param valElemAbstDto ObservationValueElementDTO to be persisted (must be connected with a persistet parent/parentList)
	 * @param parentValueElementList superior list in DStore to restrict query space
	 * @param targetParentObsVal > must match with parentValueElementList; if this ObsVal is null, this ValueElement will be a main
	 * 				> if DowncastingMode: this is not the superior ValueElement!!!
	 * @param rawData the RawData Object created by this Transfer/Observation
	 * @param sourceEntity Entity of the 'targetParentObsVal' (if given, else null and fetch own Entity)
	 * @param insertMode how to deal with existed values for this ValueElement
	 * @return DStoreValueElementAbstract object
	 * @throws DSAException
	 */
	@Override
	public DStoreValueElementAbstract determineDStoreValueElementAbstract(ObservationValueElementAbstractDTO valElemAbstDto,
			List<DStoreValueElementAbstract> parentValueElementList, DStoreValueElementAbstract targetParentObsVal,
			DStoreRawData rawData, DStoreEntity sourceEntity, DStoreValueElementInsertMode insertMode) throws DSAException {

		if (valElemAbstDto == null) {
			return null;
		}

		DStoreValueElementAbstract ret = null;
		// Values and groups recurse into each other through this dispatch for their child DTOs.
		// Any other subtype is code 4.
		if (valElemAbstDto instanceof ObservationValueElementValueDTO) {
			ObservationValueElementValueDTO valElemValDto = (ObservationValueElementValueDTO) valElemAbstDto;
			ret = determineDStoreValueElementValue(valElemValDto, parentValueElementList, targetParentObsVal, rawData, sourceEntity, insertMode);
		} else if (valElemAbstDto instanceof ObservationValueElementGroupDTO) {
			ObservationValueElementGroupDTO valElemGrpDto = (ObservationValueElementGroupDTO) valElemAbstDto;
			ret = determineDStoreValueElementGroup(valElemGrpDto, parentValueElementList, targetParentObsVal, rawData, sourceEntity, insertMode);
		} else {
			throw new DSAException(4, "unknown inheritor '" + valElemAbstDto.getClass().getSimpleName() + "' from '" + valElemAbstDto.getClass().getSimpleName() + "'");
		}

		return ret;
	}


	private void removeValueHistory(List<DStoreValue> valueList) throws DSAException {
		// TODO isImmutable ???
		// drop reference to rawdata entries and values own observation entries
		for (DStoreValue hval : valueList) {
			// Only the rawData links are dropped, by replacing the collection. The DStoreValue
			// objects themselves stay in the history.
			hval.setRawData(new ArrayList<DStoreRawData>());
		}
	}

	/** delete a list of DStoreValueElementAbstract objects together with their subtrees.
	 * 
	 * in each step, the 'toRemovedValElemAbstList' grows with all elements that are releated to the current element 'valElemAbst'
	 * - (from root to leaves (relation))
	 * delete objects in reversed way
	 * - (from leaves to root)
	 * 
	 * start with root (top level element) and delete recursive (first to the lowest level) all child object
	 * -> this list will be very large in productive environment and take a lot of time :-(
	 * 
	 * @param valElemAbstList list to be deleted incl. own subtree (db persisted)
	 * @throws DSAException handling exception for object to be removed not in persistence-context
	 */
	@Override
	public void removeDStoreValueElementAbstractList(List<DStoreValueElementAbstract> valElemAbstList) throws DSAException {
		// A null list is a no-op. An empty list also does nothing.
		if (valElemAbstList == null) {
			return;
		}

		// create new list for the to be deleted ValueElementAbstract objects (depending by recursion)
		List<DStoreValueElementAbstract> toRemovedValElemAbstList = new ArrayList<DStoreValueElementAbstract>();

		for (DStoreValueElementAbstract valElemAbst : valElemAbstList) {
			if (valElemAbst instanceof DStoreValueElementGroup) {
				DStoreValueElementGroup grp = (DStoreValueElementGroup) valElemAbst;
				// foreign-key constraint violation removing a parent
				// -> remove the foreign key within the delete-object (the related object should remain therefore inconsistent ;-)
				grp.setEntity(null);
			} else if (valElemAbst instanceof DStoreValueElementValue) {
				DStoreValueElementValue val = (DStoreValueElementValue) valElemAbst;
				// foreign-key constraint violation removing a parent
				// -> remove the foreign key within the delete-object (the related object should remain therefore inconsistent ;-)
				val.setEntity(null);
				// remove value history with relation items
				removeValueHistory(val.getValueHistory());
			} else {
				throw new DSAException(4, "unknown inheritor '" + valElemAbst.getClass().getSimpleName() + "' from '"
						+ valElemAbst.getClass().getSimpleName() + "'");
			}

			// recursive call for related (child) ValueElement
			removeDStoreValueElementAbstractList(valElemAbst.getChildValueElements());

			// memorize for later
			// - postponed because: removeDStoreValueElementAbstractList()=recursive!
			toRemovedValElemAbstList.add(valElemAbst);
		}

		// now is time to delete all objects in toRemovedValElemAbstList
		for (DStoreValueElementAbstract valElemAbst : toRemovedValElemAbstList) {
			// The loop runs over the separate list, so removing from valElemAbstList, usually a
			// parent's child list, does not disturb iteration. Children were already removed by
			// the recursive call, so each removal goes leaves first.
			valElemAbstList.remove(valElemAbst);
			em.remove(valElemAbst);
		}
	}

	@Override
	public void setEntityManager(EntityManager em) {
		super.setEntityManager(em);
		// The cached native query was created on the previous EntityManager, so it is dropped and
		// rebuilt on the next addRawDataNative. The SQL string is kept because it does not depend
		// on the EntityManager.
		this.add_rawdata_native_sql_query = null;
	}

	protected ObservationValueElementValueDTO map(DStoreValueElementValue valElemVal) throws DSAException {
		ObservationValueElementValueDTO valElemDto = new ObservationValueElementValueDTO();
		valElemDto.setIdentifier(valElemVal.getIdentifier());
		valElemDto.setItemName(valElemVal.getIdentifier());
		valElemDto.setUnit(valElemVal.getUnit());
		// Children are converted recursively before this element's own fields are filled.
		valElemDto.setChildValues(determineObsValueElemAbsractList(valElemVal.getChildValueElements()));

		valElemDto.setObservationSourceRef(new DStoreEntityDAOImpl(em).determineSourceDTO(valElemVal.getEntity()));
		valElemDto.setDataDictionaryRef(new DataDictionaryRefCacheEntryDAOImpl(em).determineDDReferenceDTO(valElemVal.getDataDictionaryRefCacheEntry()));
		Date timestamp = null;
		for (DStoreValue hisVal : valElemVal.getValueHistory()) {
			// Keeps the latest timestamp. Because of "not before", a later entry with an equal
			// timestamp replaces an earlier one. For example, the order t2, t1, t2' yields t2'. An
			// empty history leaves value and timestamp null.
			if (timestamp == null || !hisVal.getTimestamp().before(timestamp)) {
				// currently only the latest value...
				timestamp = hisVal.getTimestamp();
				// Marked as update when the chosen history entry has persistVersion above 0.
				valElemDto.setIsUpdate(hisVal.getPersistVersion() > 0);
				valElemDto.setTimestamp(hisVal.getTimestamp());
				valElemDto.setValue(hisVal.getValue());
				valElemDto.setCodedValue(hisVal.getCodedValue());
			}
		}
		if (valElemDto.getObservationSourceRef().isPseudoSource()) {
			valElemDto.setCategory(ObservationValueElementCategoryDTO.ENTITY_VALUE);
		} else {
			valElemDto.setCategory(ObservationValueElementCategoryDTO.OBSERVATION_VALUE);
		}
		return valElemDto;
	}

	protected ObservationValueElementGroupDTO map(DStoreValueElementGroup valElemGrp) throws DSAException {
		ObservationValueElementGroupDTO valGrpDto = new ObservationValueElementGroupDTO();
		valGrpDto.setIdentifier(valElemGrp.getIdentifier());
		valGrpDto.setItemName(valElemGrp.getIdentifier());
		valGrpDto.setChildValues(determineObsValueElemAbsractList(valElemGrp.getChildValueElements()));

		valGrpDto.setObservationSourceRef(new DStoreEntityDAOImpl(em).determineSourceDTO(valElemGrp.getEntity()));
		valGrpDto.setDataDictionaryRef(new DataDictionaryRefCacheEntryDAOImpl(em).determineDDReferenceDTO(valElemGrp.getDataDictionaryRefCacheEntry()));
		// A null source reference falls back to OBSERVATION_VALUE.
		if (valGrpDto.getObservationSourceRef() != null && valGrpDto.getObservationSourceRef().isPseudoSource()) {
			valGrpDto.setCategory(ObservationValueElementCategoryDTO.ENTITY_VALUE);
		} else {
			valGrpDto.setCategory(ObservationValueElementCategoryDTO.OBSERVATION_VALUE);
		}
		return valGrpDto;
	}

	@Override
	public List<ObservationValueElementAbstractDTO> determineObsValueElemAbsractList(List<DStoreValueElementAbstract> valElemAbstList) throws DSAException {
		List<ObservationValueElementAbstractDTO> valList = new ArrayList<ObservationValueElementAbstractDTO>();
		// Elements that are neither values nor groups are skipped without error.
		for (DStoreValueElementAbstract valElemAbst : valElemAbstList) {
			if (valElemAbst instanceof DStoreValueElementValue) {
				valList.add(map((DStoreValueElementValue) valElemAbst));
			} else if (valElemAbst instanceof DStoreValueElementGroup) {
				valList.add(map((DStoreValueElementGroup) valElemAbst));
			}
		}
		return valList;
	}

}

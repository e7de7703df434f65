/*
 * JPA entity listener with callbacks that run before an entity is first inserted and before it is
 * updated; each callback acts only when the entity passed in is a DStoreGeneric.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.listener;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;

@Deprecated
public class ObservationGenericListener
{
	private Logger logger;

	public ObservationGenericListener()
	{
		this.logger = Logger.getLogger(getClass().getName());
	}

	/**
	 * The persistence provider calls this with the entity about to be inserted as the object
	 * argument.
	 */
	@PrePersist
	public void onPrePersist(Object object)
	{
		if (object != null && object instanceof DStoreGeneric)
		{
		}
	}

	@PreUpdate
	public void onPreUpdate(Object object)
	{
		if (object != null && object instanceof DStoreGeneric)
		{
		}
	}
}

package org.evrinor.dalsavik.mosaic.pl.convert.middle;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;

/**
 * Abstract class for modifiers that filter and create new or change existing entries
 */
public abstract class AbstractModifier
{

	/**
	 * Set the {@link DDContainerDTO}
	 */
	public abstract void setDdContainer(DDContainerDTO ddContainer);

	/**
	 * Returns the used {@link DDContainerDTO}
	 */
	public abstract DDContainerDTO getDdContainer();

	/**
	 * Starts the modification with given {@link DDContainerDTO}
	 * 
	 * @throws Exception
	 */
	public abstract void startModification() throws Exception;
}

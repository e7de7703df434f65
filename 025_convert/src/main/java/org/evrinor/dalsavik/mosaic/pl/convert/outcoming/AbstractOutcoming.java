/*
 * Contract for output steps: the container is passed in with setDdContainer, then
 * startOutcomingTransform writes it to its target.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.outcoming;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;

public abstract class AbstractOutcoming {
	public abstract void setDdContainer(DDContainerDTO ddContainerDTO);

	public abstract void startOutcomingTransform() throws Exception;
}

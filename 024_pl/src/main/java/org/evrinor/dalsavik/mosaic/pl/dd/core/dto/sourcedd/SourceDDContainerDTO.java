/*
 * Holds the list of source descriptions that JAXB maps, by field access, to repeated SourceDef
 * elements, and offers three copy modes. shallowclone returns a new, empty container, and
 * deepclone builds a new container of deep copies of each source. dependentclone rewrites this
 * very container in place through each source's own dependentclone.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Transfer object representing the original root element of the source dd xml description file
 * 
 *         exported as persistent object in serialized xml
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SourceDDContainerDTO implements Serializable
{

	private static final long serialVersionUID = -1444474570098251883L;

	@XmlElement(name = "SourceDef")
	private List<SourceDTO> sources;

	
	public SourceDDContainerDTO()
	{
		sources = new ArrayList<SourceDTO>();
	}

	public SourceDDContainerDTO shallowclone()
	{
		SourceDDContainerDTO clone = new SourceDDContainerDTO();
		return clone;
	}

	/**
	 * Keeps the order of the sources, and needs sources to be non-null, since the loop reads it
	 * directly.
	 */
	public SourceDDContainerDTO deepclone()
	{
		SourceDDContainerDTO clone = new SourceDDContainerDTO();

		for (SourceDTO sourceDto : sources)
		{
			clone.getSources().add(sourceDto.deepclone());
		}
		return clone;
	}

	public SourceDDContainerDTO dependentclone()
	{
		// No copy is made: the returned object is this, and the list that getSources returned
		// before is emptied before it is replaced, so callers holding that list see zero entries.
		SourceDDContainerDTO clone = this;
		List<SourceDTO> newSources = new ArrayList<SourceDTO>();

		for (SourceDTO sourceDto : sources)
		{
			newSources.add(sourceDto.dependentclone());
		}
		clone.getSources().clear();
		clone.setSources(newSources);
		return clone;
	}

	public List<SourceDTO> getSources()
	{
		return sources;
	}

	public void setSources(List<SourceDTO> source)
	{
		this.sources = source;
	}

	@Override
	public String toString()
	{
		return "SourceDDContainerDTO [" + super.toString() + "sources=" + sources + "]";
	}

}

/*
 * A content message that carries a list of pseudonymised persons as the required element
 * "pseudonymised-persons", next to the inherited pair id and timestamp. There is no setter, so
 * callers fill the list through the one the getter returns.
 */
package org.evrinor.dalsavik.rp.esb.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.evrinor.dalsavik.ganimed.common.model.PseudonymisedPerson;

/**
 * message for a list of pseudonyms
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PSNMessage", namespace = "http://www.dalsavik.evrinor.org/rp/esb/message", propOrder =
	{ "pseudonymisedPersons" })
public class PSNMessage extends ContentMessage implements Serializable
{
	private static final long serialVersionUID = 4615109922771195578L;
	
	/** involved pseudonyms */
	@XmlElement(name = "pseudonymised-persons", required = true)
	protected List<PseudonymisedPerson> pseudonymisedPersons;

	/**
	 * get the involved pseudonyms
	 * @return pseudonyms
	 */
	public List<PseudonymisedPerson> getPseudonymisedPersons()
	{
		// Creates an empty ArrayList on first access, so the getter never returns null and later
		// calls return that same list object.
		if (pseudonymisedPersons == null)
		{
			pseudonymisedPersons = new ArrayList<PseudonymisedPerson>();
		}
		return this.pseudonymisedPersons;
	}
}

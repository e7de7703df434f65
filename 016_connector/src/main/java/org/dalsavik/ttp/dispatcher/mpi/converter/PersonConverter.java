/*
 * Copies a person between the dispatcher model and the patient index model in either direction,
 * with null giving null. Names, birth date, birth place and gender pass unchanged. Only the MPI id
 * is reshaped, because the dispatcher keeps its domain as a plain name and the index keeps it as a
 * domain object.
 */
package org.dalsavik.ttp.dispatcher.mpi.converter;

import org.dalsavik.ttp.dispatcher.common.model.MPIID;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.evrinor.dalsavik.ganimed.epix.common.model.Identifier;
import org.evrinor.dalsavik.ganimed.epix.common.model.IdentifierDomain;

/**
 * Converts persons between the dispatcher and the patient index. The MPI id's domain is the name
 * of the index's identifier domain. Null converts to null.
 */
public class PersonConverter {

	public static org.evrinor.dalsavik.ganimed.epix.common.model.Person convertToEpix(Person p) {
		if (p == null) {
			return null;
		}
		org.evrinor.dalsavik.ganimed.epix.common.model.Person e = new org.evrinor.dalsavik.ganimed.epix.common.model.Person();
		e.setFirstName(p.getFirstName());
		e.setLastName(p.getLastName());
		e.setBirthDate(p.getBirthDate());
		e.setBirthPlace(p.getBirthPlace());
		e.setGender(p.getGender());
		if (p.getMpiid() != null) {
			// Only the name is known here, so the constructor's second argument, the one
			// IdentifierDomainConverter fills with the oid, stays null.
			e.setMpiid(new Identifier(p.getMpiid().getValue(), new IdentifierDomain(p.getMpiid().getIdentifierDomain(), null)));
		}
		return e;
	}

	public static Person convertFromEpix(org.evrinor.dalsavik.ganimed.epix.common.model.Person e) {
		if (e == null) {
			return null;
		}
		Person p = new Person();
		p.setFirstName(e.getFirstName());
		p.setLastName(e.getLastName());
		p.setBirthDate(e.getBirthDate());
		p.setBirthPlace(e.getBirthPlace());
		p.setGender(e.getGender());
		if (e.getMpiid() != null) {
			IdentifierDomain d = e.getMpiid().getIdentifierDomain();
			// An index id without a domain gives a null domain name rather than an exception.
			p.setMpiid(new MPIID(e.getMpiid().getValue(), d == null ? null : d.getName()));
		}
		return p;
	}
}

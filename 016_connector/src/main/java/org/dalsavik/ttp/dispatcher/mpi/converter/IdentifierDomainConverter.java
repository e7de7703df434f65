package org.dalsavik.ttp.dispatcher.mpi.converter;

import org.dalsavik.ttp.dispatcher.common.model.IdentifierDomain;

/**
 * Converts the dispatcher's identifier domain to the patient index's. Null converts to null.
 */
public class IdentifierDomainConverter {

	public static org.evrinor.dalsavik.ganimed.epix.common.model.IdentifierDomain convertToEpix(IdentifierDomain d) {
		if (d == null) {
			return null;
		}
		return new org.evrinor.dalsavik.ganimed.epix.common.model.IdentifierDomain(d.getName(), d.getOid());
	}
}

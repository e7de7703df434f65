// Stand-in for the patient index's API (outside product, see README "Stand-ins"): registers
// persons under an MPI id and finds them again.
package org.evrinor.dalsavik.ganimed.epix.service;

import org.evrinor.dalsavik.ganimed.epix.common.model.IdentifierDomain;
import org.evrinor.dalsavik.ganimed.epix.common.model.MPIRequest;
import org.evrinor.dalsavik.ganimed.epix.common.model.MPIResponse;
import org.evrinor.dalsavik.ganimed.epix.pdqquery.model.SearchMask;

public interface EPIXService {

	/** matches each person and registers the unmatched ones under a new MPI id */
	MPIResponse requestMPI(MPIRequest request);

	/** matches each person, stores nothing */
	MPIResponse requestMPINoPersist(MPIRequest request);

	/** replaces the data of the persons named by their MPI id */
	MPIResponse updatePerson(MPIRequest request);

	MPIResponse queryPersonByDemographicData(SearchMask mask);

	MPIResponse queryPersonByLocalIdentfier(String identifier, IdentifierDomain domain);
}

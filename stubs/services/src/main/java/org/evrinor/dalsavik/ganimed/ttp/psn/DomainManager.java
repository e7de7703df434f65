// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): the domains.
package org.evrinor.dalsavik.ganimed.ttp.psn;

import java.util.List;

import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.PSNDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;

public interface DomainManager {

	DomainDTO getDomainObject(String domain) throws UnknownDomainException;

	void addDomain(DomainDTO domain) throws InvalidParameterException;

	/** the domains whose PSN_PREFIX equals the prefix */
	List<DomainDTO> getDomainsForPrefix(String prefix);

	List<PSNDTO> listPseudonymsFor(String domain) throws UnknownDomainException;
}

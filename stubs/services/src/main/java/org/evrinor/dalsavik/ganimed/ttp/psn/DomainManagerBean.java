// Stand-in for the pseudonym service (outside product, see README "Stand-ins"): its domains, as
// EJB and plain class.
package org.evrinor.dalsavik.ganimed.ttp.psn;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Singleton;

import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.PSNDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;

@Singleton
@Local(DomainManager.class)
public class DomainManagerBean implements DomainManager {

	private final PsnStore store = PsnStore.get();

	@Override
	public DomainDTO getDomainObject(String domain) throws UnknownDomainException {
		return store.getDomain(domain);
	}

	@Override
	public void addDomain(DomainDTO domain) throws InvalidParameterException {
		store.addDomain(domain);
	}

	@Override
	public List<DomainDTO> getDomainsForPrefix(String prefix) {
		return store.getDomainsForPrefix(prefix);
	}

	@Override
	public List<PSNDTO> listPseudonymsFor(String domain) throws UnknownDomainException {
		return store.listPseudonyms(domain);
	}
}

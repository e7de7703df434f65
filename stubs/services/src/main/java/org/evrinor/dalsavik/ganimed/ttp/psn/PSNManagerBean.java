// Stand-in for the pseudonym service (outside product, see README "Stand-ins"): EJB, plain class
// and SOAP service PSNManagerBeanService in namespace http://psn.ttp.ganimed.dalsavik.evrinor.org/.
package org.evrinor.dalsavik.ganimed.ttp.psn;

import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.jws.WebService;

import org.evrinor.dalsavik.ganimed.ttp.psn.dto.HashMapWrapper;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidPSNException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.PSNNotFoundException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;

@Singleton
@Local(PSNManager.class)
@WebService(endpointInterface = "org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager")
public class PSNManagerBean implements PSNManager {

	private final PsnStore store = PsnStore.get();

	@Override
	public String getOrCreatePseudonymFor(String value, String domain) throws UnknownDomainException {
		return store.getOrCreatePseudonym(value, domain);
	}

	@Override
	public String getPseudonymFor(String value, String domain) throws UnknownValueException, UnknownDomainException {
		return store.getPseudonym(value, domain);
	}

	@Override
	public String getValueFor(String psn, String domain) throws InvalidPSNException, PSNNotFoundException, UnknownDomainException {
		return store.getValue(psn, domain);
	}

	@Override
	public void validatePSN(String psn, String domain) throws InvalidPSNException, UnknownDomainException {
		store.validate(psn, domain);
	}

	@Override
	public void anonymiseEntry(String value, String domain) throws UnknownValueException, UnknownDomainException {
		store.remove(value, domain);
	}

	@Override
	public void insertValuePseudonymPairs(HashMapWrapper pairs, String domain) throws InvalidPSNException, UnknownDomainException {
		store.insertPairs(pairs.getMap(), domain);
	}
}

// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): value <->
// pseudonym per domain. Also served as SOAP service PSNManagerBeanService.
package org.evrinor.dalsavik.ganimed.ttp.psn;

import javax.jws.WebService;

import org.evrinor.dalsavik.ganimed.ttp.psn.dto.HashMapWrapper;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidPSNException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.PSNNotFoundException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;

@WebService
public interface PSNManager {

	/** the value's pseudonym in the domain; generated and stored on first request */
	String getOrCreatePseudonymFor(String value, String domain) throws UnknownDomainException;

	String getPseudonymFor(String value, String domain) throws UnknownValueException, UnknownDomainException;

	String getValueFor(String psn, String domain) throws InvalidPSNException, PSNNotFoundException, UnknownDomainException;

	/** returns normally for a well-formed pseudonym of the domain */
	void validatePSN(String psn, String domain) throws InvalidPSNException, UnknownDomainException;

	/** removes the value's pair from the domain */
	void anonymiseEntry(String value, String domain) throws UnknownValueException, UnknownDomainException;

	/** stores the value -> pseudonym pairs; a pair that contradicts a stored one fails them all */
	void insertValuePseudonymPairs(HashMapWrapper pairs, String domain) throws InvalidPSNException, UnknownDomainException;
}

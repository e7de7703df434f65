// Stand-in for the consent service's API (outside product, see README "Stand-ins"): consent
// templates and the consents signed on them.
package org.evrinor.dalsavik.ganimed.ttp.cm2;

import java.util.List;
import java.util.Set;

import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.SignerIdDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.exceptions.UnknownObjectException;

public interface CMManager {

	/** stores the consent; its template must exist and hold every module it gives a state */
	void addConsent(ConsentDTO consent) throws UnknownObjectException;

	/** the consents signed by any of the signer ids, in the order they were added */
	List<ConsentDTO> getConsentsForSigner(Set<SignerIdDTO> signerIds);

	ConsentTemplateDTO getConsentTemplate(ConsentTemplateKeyDTO key) throws UnknownObjectException;

	/** the highest version of the template */
	ConsentTemplateDTO getCurrentConsentTemplate(String domainName, String name) throws UnknownObjectException;

	void addScanToConsent(ConsentKeyDTO key, String scanBase64, String fileType) throws UnknownObjectException;
}

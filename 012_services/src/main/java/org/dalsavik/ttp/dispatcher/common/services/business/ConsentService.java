/*
 * Resolves the consent policy queries configured for an event and runs them through the
 * queryConsent workflow. checkIcForIdentifier first swaps the identifier for a pseudonym from the
 * PSN service. It then calls queryPoliciesByEventAndIdentifier, which looks up the event's
 * policies, builds one query DTO per policy and invokes the workflow. Adding a consent wraps it in
 * a DispatcherDto for the addConsent workflow. Templates are fetched from the consent creator.
 */
package org.dalsavik.ttp.dispatcher.common.services.business;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.config.cm.PolicyQueryConfigItem;
import org.dalsavik.ttp.dispatcher.common.config.common.DispatcherEvent;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.services.IConsentCreator;
import org.dalsavik.ttp.dispatcher.common.services.IConsentService;
import org.dalsavik.ttp.dispatcher.common.services.IPsnService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local(IConsentService.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class ConsentService extends CommonBusinessService implements IConsentService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @EJB
    private volatile IConsentCreator creator;
    @EJB
    private volatile IPsnService psnService;

    /**
     * An event name missing from the event config raises ValueNotFoundException, while a
     * configured event with no policy queries yields an empty list; queries keep the order of the
     * config items.
     */
    public List<PolicyQuery> getPoliciesForEvent(String event) throws IllegalArgumentException, ValueNotFoundException, DispatcherException, ValidationException {
        DispatcherConfig c = getConfig();
        if (c.getEventConfig().getEvents().containsKey(event)) {
            DispatcherEvent e = c.getEventConfig().getEvents().get(event);
            List<PolicyQuery> queries = new ArrayList<>();
            for (PolicyQueryConfigItem i : e.getPolicyQueries()) {
                queries.add(i.getPolicyQuery());
            }
            
            return queries;
        } else {
            throw new ValueNotFoundException("Could not find event '" + event +"'");
        }

    }

    /**
     * The result is the DTO the workflow put back under the QUERY_CONSENT key, which need not be
     * the same object as the argument.
     */
    public QueryConsentDTO queryPolicies(QueryConsentDTO dto) throws DispatcherException, TimeoutException {
	DispatcherDto dDTO = new DispatcherDto();
	dDTO.addDTO(DispatcherDto.DtoType.QUERY_CONSENT, dto);
	dDTO = this.wfAdapter.invokeWorkflow(dDTO, "vm://dispatcher.queryConsent");
	dto = (QueryConsentDTO) dDTO.getDTOGeneric(DispatcherDto.DtoType.QUERY_CONSENT);
	return dto;
    }

    /**
     * An unknown event fails in getPoliciesForEvent before any workflow call is made.
     */
    public QueryConsentDTO queryPoliciesByEventAndIdentifier(String event, String identifier, String idType) throws IllegalArgumentException, ValueNotFoundException, DispatcherException, TimeoutException, ValidationException {
        List<PolicyQuery> policies = getPoliciesForEvent(event);
        QueryConsentDTO dto = this.getConsentDTO(policies,identifier, idType);
        return queryPolicies(dto);
    }
    
    /**
     * Every policy gets the same identifier and idType; for example, an event with two policies
     * produces two PolicyQueryDTOs for one identifier.
     */
    private QueryConsentDTO getConsentDTO(List<PolicyQuery> policies, String identifier, String idType){
        QueryConsentDTO dto = new QueryConsentDTO();
        for(PolicyQuery query : policies) {
            PolicyQueryDTO pDTO = new PolicyQueryDTO(query, identifier, idType);
            dto.getQueries().add(pDTO);
        }
        return dto;
    }

    /**
     * The consent workflow receives the pseudonym, not the raw identifier; mappingId and workFlow
     * choose the mapping that the PSN service uses to derive it.
     */
    public QueryConsentDTO checkIcForIdentifier(String identifier, String idType, String event, String mappingId, String workFlow) throws DispatcherException, TimeoutException, IllegalArgumentException, ValueNotFoundException, ValidationException {
        String psn = psnService.getPSN(mappingId,workFlow,identifier);
        return this.queryPoliciesByEventAndIdentifier(event, psn, idType);
    }
    
    
    
    /**
     * The consent goes in an AddConsentDTO under the ADD_CONSENT key and is sent to the addConsent
     * workflow endpoint.
     */
    public void addConsent(Consent consent) throws DispatcherException, TimeoutException {
        DispatcherDto dDTO = new DispatcherDto();
        AddConsentDTO cDTO = new AddConsentDTO();
        cDTO.setConsent(consent);
        
        dDTO.addDTO(DispatcherDto.DtoType.ADD_CONSENT, cDTO);
        dDTO = this.wfAdapter.invokeWorkflow(dDTO,"vm://dispatcher.addConsent");
    }

    /**
     * The creator takes domain before template name, the reverse of this method's parameter order.
     */
    public Consent getTemplate(String templateName, String domain, String version) throws DispatcherException {
        return creator.getConsent(domain, templateName, version);
    }

    /**
     * With no version given, the creator returns the latest template of that name for the domain.
     */
    public Consent getTemplate(String templateName, String domain) throws DispatcherException {
        return creator.getLatestConsentForDomain(domain, templateName);
    }

    public PolicyQueryDTO queryPolicies(PolicyQueryDTO dto) {
        return null;
    }

    public PolicyQueryDTO queryPolicies(PolicyQueryDTO dto, String mappingId, String workflow) {
        return null;
    }


}

/*
 * Turns a start value into a pseudonym by sending a SequencePsnDTO through the getIdFromId
 * workflow. The two configuration-based overloads build that DTO from the PSN config, one from a
 * source and target domain pair and one from a mapping id. Both then hand it to getPSN(dto), which
 * performs the workflow round trip.
 */
package org.dalsavik.ttp.dispatcher.common.services.business;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnConfig;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.services.IPsnService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local(IPsnService.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class PsnService extends CommonBusinessService implements IPsnService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Uses a source and target domain pair together with a workflow name to build the DTO; the
     * configuration is fetched on each call.
     */
    public String getPSN(String sourceDomain, String targetDomain, String workflow, String startValue) throws DispatcherException, TimeoutException, ValidationException {
        DispatcherConfig c = this.getConfig();
        PsnConfig pc = c.getPsnConfig();
        SequencePsnDTO dto = pc.createDTO(sourceDomain, targetDomain, workflow, startValue);
        return getPSN(dto);
    }

    /**
     * ConsentService.checkIcForIdentifier uses this variant, where the mapping id selects the PSN
     * configuration entry instead of a domain pair.
     */
    @Override
    public String getPSN(String mappingId, String workflow, String startValue) throws DispatcherException, TimeoutException, ValidationException {
        DispatcherConfig c = this.getConfig();
        PsnConfig pc = c.getPsnConfig();
        SequencePsnDTO dto = pc.createDTOWithWorkflowId(mappingId, workflow, startValue);
        return getPSN(dto);
    }

    /**
     * The pseudonym is read from the DTO that the workflow returns under SEQUENCE_PSN, not from
     * the argument.
     */
    public String getPSN(SequencePsnDTO dto) throws DispatcherException, TimeoutException {
        DispatcherDto dDTO = new DispatcherDto();
        dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, dto);
        dDTO = this.wfAdapter.invokeWorkflow(dDTO, "vm://dispatcher.getIdFromId");
        dto = (SequencePsnDTO)dDTO.getDTOGeneric(DispatcherDto.DtoType.SEQUENCE_PSN);
        return dto.getReturnValue();
    }
    
}

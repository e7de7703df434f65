package org.dalsavik.ttp.dispatcher.common.config.psn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;

/**
 * Container for the Configuration of the PSN-Workflows
 */
public class PsnConfig {
	
	private Map<String, PsnWorkflowConfig> psnWorkflows = new HashMap<String, PsnWorkflowConfig>();
	private List<PsnDomainTemplate> domainTemplates = new ArrayList<PsnDomainTemplate>();
	
	public PsnConfig() {
		
	}
	
	/**
	 * Registering the same name again replaces the earlier workflow.
	 */
	public void addWorkflowConfig(String name, PsnWorkflowConfig config) {
		psnWorkflows.put(name, config);
	}
	
	/**
	 * generates an Object containing all information to generate/resolve the PSN for the given <code>sourceDomain</code> ans <code>targetDomain</code><br>
	 * <code>psnWorkflows</code> is searched for a configuration
	 * @param sourceDomain
	 * @param targetDomain
	 * @throws DispatcherException
	 * @throws IllegalArgumentException when either that is no configuration for the given domains or when 
	 * multiple configuration where found
	 * @return a<code>SequencePsnDTO</code> containing the information for generating/resolving a PSN
	 */
	public SequencePsnDTO createDTO(String sourceDomain, String targetDomain, String workflow) throws DispatcherException, IllegalArgumentException {
		// Passes no start value, so no step gets an original value or PSN preset.
		return createDTO(sourceDomain, targetDomain,workflow, null);
	}
	
	/**
	 * psnConfig must not be null. It supplies both the workflow name and the template used by
	 * "newDomain" steps.
	 */
	public SequencePsnDTO createDTO(PsnQueryConfig psnConfig, String sourceDomain, String targetDomain, String startValue) {
		SequencePsnDTO dto = new SequencePsnDTO();
		
		PsnWorkflowConfig config = null;
		
		if (!StringUtils.isEmpty(psnConfig.getPsnWorkflow())) {
			config = psnWorkflows.get(psnConfig.getPsnWorkflow());
		} else {
			// findConfig throws its own IllegalArgumentException when several workflows map this
			// pair, and that message reaches the caller unchanged.
			config = findConfig(sourceDomain, targetDomain, config);
		}
		
		if (config != null) {
			try {
				dto = generateDTO(sourceDomain, targetDomain, startValue, config, psnConfig.getTemplate());
			} catch (Exception e) {
				throw new IllegalArgumentException("No PSN-Configuration found for SourceDomain '" + sourceDomain + "' and TargetDomain '" + targetDomain + "'");
			}
		} else {
			throw new IllegalArgumentException("No PSN-Configuration found for SourceDomain '" + sourceDomain +"' and TargetDomain '" + targetDomain + "'"); 
		}
		
		return dto;
	}
	
	/**
	 * generates an Object containing all information to generate/resolve the PSN for the given <code>sourceDomain</code> ans <code>targetDomain</code><br>
	 * the <code>startValue</code> is set to the specified value ans the first source<br>
	 * <code>psnWorkflows</code> is searched for a configuration
	 * @param sourceDomain
	 * @param targetDomain
	 * @param startValue, usually original value from <code>sourceDomain</code> 
	 * @throws DispatcherException
	 * @throws IllegalArgumentException when either that is no configuration for the given domains or when 
	 * multiple configuration where found
	 * @return a<code>SequencePsnDTO</code> containing the information for generating/resolving a PSN
	 */
	public SequencePsnDTO createDTO(String sourceDomain, String targetDomain, String workflow, String startValue) throws DispatcherException, IllegalArgumentException {
		SequencePsnDTO dto = new SequencePsnDTO();
		
		PsnWorkflowConfig config = null;
		
		// A named workflow takes precedence. The domains are then only filled into the steps and
		// are not checked against that workflow's mappings.
		if (!StringUtils.isEmpty(workflow)) {
			config = psnWorkflows.get(workflow);
		} else {
			config = findConfig(sourceDomain, targetDomain, config);
		}
		
		if (config != null) {
			try {
				dto = generateDTO(sourceDomain, targetDomain, startValue, config, null);
			} catch (Exception e) {
				throw new IllegalArgumentException("No PSN-Configuration found for SourceDomain '" + sourceDomain + "' and TargetDomain '" + targetDomain + "'");
			}
		} else {
			throw new IllegalArgumentException("No PSN-Configuration found for SourceDomain '" + sourceDomain +"' and TargetDomain '" + targetDomain + "'"); 
		}
		
		return dto;
	}
	
	
	/**
	 * generates an Object containing all information to generate/resolve the PSN for the given <code>id</code>
	 * the <code>startValue</code> is set to the specified value ans the first source<br>
	 * @param mappingId
	 * @param workflow
	 * @param startValue, usually original value from the source domain 
	 * @throws DispatcherException
	 * @throws IllegalArgumentException when either that is no configuration for the given domains or when 
	 * multiple configuration where found
	 * @return a<code>SequencePsnDTO</code> containing the information for generating/resolving a PSN
	 */
	public SequencePsnDTO createDTOWithWorkflowId(String mappingId, String workflow, String startValue) throws DispatcherException, IllegalArgumentException {
		SequencePsnDTO dto = new SequencePsnDTO();
		
		PsnWorkflowConfig config = null;
		
		if (!StringUtils.isEmpty(workflow)) {
			config = psnWorkflows.get(workflow);
		} else {
			// With an explicit workflow, the mapping id must still exist in it, or getMapping
			// fails and this is reported as a missing configuration.
			config = findConfig(mappingId);
		}
		
		if (config != null) {
			try {
				PsnDomainMapping mapping = config.getMapping(mappingId);
				dto = generateDTO(mapping.getSourceDomain(),mapping.getTargetDomain(), startValue, config, null);
			} catch (Exception e) {
				throw new IllegalArgumentException("No PSN-Configuration found for id '" + mappingId + "'");
			}
		} else {
			throw new IllegalArgumentException("No PSN-Configuration found for id '" + mappingId + "'"); 
		}
		
		return dto;
	}
	
	
	/**
	 * Builds one PsnDTO per step, walking the steps in ascending step number because they are held
	 * in a TreeMap. The output keys are renumbered from 0, so steps 5, 10 and 20 become keys 0, 1
	 * and 2.
	 */
	private SequencePsnDTO generateDTO(String sourceDomain, String targetDomain, String startValue, PsnWorkflowConfig config, PsnDomainTemplate template) {
		SequencePsnDTO dto = new SequencePsnDTO();
		dto.setTargetValue(config.getReturnValue());
		for (Integer stepNr : config.getSteps().keySet()) {
			PsnDTO psn = new PsnDTO();
			PsnWorkflowStep step = config.getSteps().get(stepNr);
			// Domain keywords are compared ignoring case. Any other value is used as the literal
			// domain name and no DomainValue is set.
			if (PsnWorkflowStep.sourceDomain.equalsIgnoreCase(step.getDomain())) {
				psn.setDomain(sourceDomain);
				psn.setDomainValue(DomainValue.PREDEFINED);
			} else if (PsnWorkflowStep.targetDomain.equalsIgnoreCase(step.getDomain())) {
				psn.setDomain(targetDomain);
				psn.setDomainValue(DomainValue.PREDEFINED);
			} else if (PsnWorkflowStep.parentDomain.equalsIgnoreCase(step.getDomain())) {
				psn.setDomainPrefixRegex(step.getPrefixRegex());
				psn.setDomainValue(DomainValue.FROM_PSN_PREFIX);
			} else if (PsnWorkflowStep.newDomain.equalsIgnoreCase(step.getDomain())) {
				// The template must not be null here. Each DTO gets its own copy named after
				// targetDomain, so the template held by the PsnQueryConfig keeps its name.
				PsnDomainTemplate domainTemplate = SerializationUtils.clone(template);
				domainTemplate.setDomainName(targetDomain);
				psn.setDomainTemplate(domainTemplate);
				psn.setDomainValue(DomainValue.FROM_TEMPLATE);
			} else {
				psn.setDomain(step.getDomain());
			}
			psn.setAction(step.getAction());
			psn.setSourceType(step.getSourceValue());
			// The start value is set only on the first step, and only when that step's source is
			// ORIGINAL_VALUE or PSN; otherwise it is dropped.
			if (StringUtils.isNotEmpty(startValue) && dto.getDomainPSNs().size() == 0) {
				if (SourceValue.ORIGINAL_VALUE.equals(step.getSourceValue())) {
					psn.setOrigValue(startValue);
				} else if (SourceValue.PSN.equals(step.getSourceValue())) {
					psn.setPsn(startValue);
				}
			}
				
			// lastKey() + 1 keeps the keys contiguous from 0 in the order the steps were visited.
			if (dto.getDomainPSNs().size() != 0) {
				dto.getDomainPSNs().put(dto.getDomainPSNs().lastKey() + 1, psn);
			} else {
				dto.getDomainPSNs().put(0, psn);
			}
		}
		return dto;
	}
	
	/**
	 * searches for  the workflowConfig for the given <code>sourceDomain</code> and <code>targetDomain</code>
	 * @param sourceDomain
	 * @param targetDomain
	 * @param config
	 * @return <code>PsnWorkflowConfig<code>
	 */
	private PsnWorkflowConfig findConfig(String sourceDomain, String targetDomain, PsnWorkflowConfig config) {
		for (String key : psnWorkflows.keySet()) {
			if (psnWorkflows.get(key).containsMapping(sourceDomain,targetDomain)) {
				if (config != null) {
					throw new IllegalArgumentException("Found multiple workflows for SourceDomain '" + sourceDomain + " and TargetDomain '" + targetDomain + "'");
				} else {
					config = psnWorkflows.get(key);
				}
			}
		}
		return config;
	}
	
	/**
	 * Same uniqueness rule as the domain search, but ids are compared ignoring case.
	 */
	private PsnWorkflowConfig findConfig(String id) {
		PsnWorkflowConfig config = null;
		for (String key : psnWorkflows.keySet()) {
			if (psnWorkflows.get(key).containsMapping(id)) {
				if (config != null) {
					throw new IllegalArgumentException("Found multiple workflows for id '" + id);
				} else {
					config = psnWorkflows.get(key);
				}
			}
		}
		return config;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<PsnDomainTemplate> getDomainTemplates() {
		return domainTemplates;
	}

	public void setDomainTemplates(List<PsnDomainTemplate> domainTemplates) {
		this.domainTemplates = domainTemplates;
	}
}

/*
 * Describes one workflow: its steps keyed by integer in a TreeMap, the source/target domain
 * mappings it serves, and which value it returns. PsnConfig picks a workflow through
 * containsMapping by domain pair or by id, resolves an id with getMapping, and walks getSteps in
 * ascending key order to build one PSN entry per step.
 */
package org.dalsavik.ttp.dispatcher.common.config.psn;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;

public class PsnWorkflowConfig {
	
	/**
	 * Workflow for creating or resolving pseudonyms for one domain to another.
	 */

	private TreeMap<Integer, PsnWorkflowStep> steps = new TreeMap<Integer, PsnWorkflowStep>();
	private List<PsnDomainMapping> mappings = new ArrayList<PsnDomainMapping>();
	/**
	 * LAST_PSN unless setReturnValue is called.
	 */
	private TargetValue returnValue = TargetValue.LAST_PSN;;
	
	public PsnWorkflowConfig(TreeMap<Integer, PsnWorkflowStep> steps,
			List<PsnDomainMapping> domainToDomain) {
		super();
		this.steps = steps;
		this.mappings = domainToDomain;
	}
	
	/**
	 * Steps stay an empty TreeMap, so a workflow built this way yields no PSN entries until
	 * setSteps is called.
	 */
	public PsnWorkflowConfig(List<PsnDomainMapping> domainToDomain) {
		super();
		this.mappings = domainToDomain;
		
	}
	
	public PsnWorkflowConfig() {
		
	}
	
	/**
	 * PsnDomainMapping does not override equals, so contains only skips the same instance, and a
	 * second object with equal domains is still added.
	 */
	public void addMapping(PsnDomainMapping map) {
		if (!mappings.contains(map)) {
			mappings.add(map);
		}
	}
	
	/**
	 * Matching ignores case and stops at the first hit; a stored mapping with a null source or
	 * target domain raises a NullPointerException.
	 */
	public boolean containsMapping(String sourceDomain, String targetDomain) {
		for (PsnDomainMapping mapping : mappings) {
			if (mapping.getSourceDomain().equalsIgnoreCase(sourceDomain)
					&& mapping.getTargetDomain().equalsIgnoreCase(targetDomain)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean containsMapping(String id) {
		for (PsnDomainMapping mapping : mappings) {
			if (mapping.getId().equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Throws a checked Exception when no id matches, which createDTOWithWorkflowId turns into an
	 * IllegalArgumentException; with several ids equal ignoring case, the first in the list wins.
	 */
	public PsnDomainMapping getMapping(String id) throws Exception {
		for (PsnDomainMapping mapping : mappings) {
			if (mapping.getId().equalsIgnoreCase(id)) {
				return mapping;
			}
		}
		throw new Exception("No Mapping for id " + id + " found");
	}

	/**
	 * Returns the live map; generateDTO renumbers from 0 in key order, so keys 1 and 5 become
	 * entries 0 and 1.
	 */
	public TreeMap<Integer, PsnWorkflowStep> getSteps() {
		return steps;
	}

	public void setSteps(TreeMap<Integer, PsnWorkflowStep> steps) {
		this.steps = steps;
	}

	public List<PsnDomainMapping> getMappings() {
		return mappings;
	}

	public void setMappings(List<PsnDomainMapping> domainToDomain) {
		this.mappings = domainToDomain;
	}

	public TargetValue getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(TargetValue returnValue) {
		this.returnValue = returnValue;
	}

	
	

}

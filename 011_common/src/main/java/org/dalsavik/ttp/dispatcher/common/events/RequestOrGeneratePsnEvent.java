/*
 * Deprecated event carrying a reverse and a forward hierarchical pseudonym DTO, both fixed at
 * construction with no setters. It also carries a target domain that stays null until
 * setTargetDomain is called.
 */
package org.dalsavik.ttp.dispatcher.common.events;

import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;

@Deprecated
public class RequestOrGeneratePsnEvent {
	HierarchicalPsnDTO reverseDTO, forwardDTO;
	String targetDomain;
	
	public RequestOrGeneratePsnEvent(HierarchicalPsnDTO reverse, HierarchicalPsnDTO forward) {
		this.reverseDTO = reverse;
		this.forwardDTO = forward;
	}

	public HierarchicalPsnDTO getReverseDTO() {
		return reverseDTO;
	}

	public HierarchicalPsnDTO getForwardDTO() {
		return forwardDTO;
	}

	public String getTargetDomain() {
		return targetDomain;
	}

	public void setTargetDomain(String targetDomain) {
		this.targetDomain = targetDomain;
	}
	
}

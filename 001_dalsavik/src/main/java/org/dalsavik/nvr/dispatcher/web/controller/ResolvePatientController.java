/*
 * Resolves a pseudonym back to the patient id and case number for a site. finish builds a two-step
 * sequence: the pseudonym is resolved in the configured oc domain, and the original value found
 * there is resolved again in the site's domain, whose original value is the result. A completed
 * sequence is split by IdConverter into khID and fallnr; otherwise both are cleared and a warning
 * message is shown. completed tells the view which case occurred.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import java.io.IOException;

import javax.ejb.EJB;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.ws.rs.WebApplicationException;

import org.dalsavik.nvr.dispatcher.web.utils.IdConverter;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;
import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManagedBean(name = "resolvePatientController")
@ViewScoped
public class ResolvePatientController extends CommonController {

	final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Supplies the domain names read from nvr.properties in finish.
	 */
	@EJB
	private IPropertiesDbResolveService propResolver;
	
	private String khID;
	private String site;
	private String psn;
	/**
	 * True only after finish resolved the pseudonym; the view reads it through isCompleted.
	 */
	private boolean completed = false;

	String fallnr;
	String origValue;

	public void finish() throws IOException, WebApplicationException {
		
		DispatcherDto dDTO = new DispatcherDto();
		SequencePsnDTO seqPSN_site = new SequencePsnDTO();
		seqPSN_site.setStartValue(psn);
		dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, seqPSN_site);

		// If adding a domain fails, the error is logged and a warning shown, but the workflow is
		// still invoked with whatever domains were added.
		try {
			seqPSN_site.addDomain(propResolver.getProperty("nvr.properties","nvr.psn.domain.oc"), 0, SourceValue.PSN, PsnAction.RESOLVE, DomainValue.PREDEFINED);
			seqPSN_site.addDomain(propResolver.getProperty("nvr.properties","nvr.psn.domain.site.prefix")+site, 1, SourceValue.PREVIOUS_ORIGINAL_VALUE, PsnAction.RESOLVE, DomainValue.PREDEFINED);
			seqPSN_site.setTargetValue(TargetValue.LAST_ORIGINAL_VALUE);
		} catch (DispatcherException e) {
			logger.error(e.getMessage(), e);
			addMessage(FacesMessage.SEVERITY_WARN, getResourceText("jsf.error.internal"));
		}
		
		// Runs without any user transaction begun here.
		dDTO = invokeWorkflow(dDTO, "vm://dispatcher.getIdFromId");

		if (!seqPSN_site.isCompleted()) {
			addMessage(FacesMessage.SEVERITY_WARN, getResourceText("jsf.error.noKhID"));
			this.khID = null;
			this.fallnr = null;
			completed = false;					
		} else {
			completed = true;
  
			// The return value carries both identifiers; IdConverter extracts the patient id and
			// the case number from it.
			this.khID = IdConverter.getPatId(seqPSN_site.getReturnValue());
			this.fallnr = IdConverter.getFallNr(seqPSN_site.getReturnValue());
			logger.debug("found Pat-ID '{}'", khID);			
		}
	}

	public String getKhID() {
		return khID;
	}

	public void setKhID(String khID) {
		this.khID = khID;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPsn() {
		return psn;
	}

	public void setPsn(String psn) {
		this.psn = psn;
	}

	public boolean isCompleted() {
		return completed;
	}
	public String getFallnr() {
		return fallnr;
	}
	public void setFallnr(String fallnr) {
		this.fallnr = fallnr;
	}
	
	public String getOrigValue() {
		return origValue;
	}
	public void setOrigValue(String origValue) {
		this.origValue = origValue;
	}
	
}

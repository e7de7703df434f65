/*
 * Looks up the existing pseudonym of a patient at a site. finish passes khID and fallnr, joined by
 * IdConverter with "_", to the inherited getPSN with a GET action and reads the sequence DTO from
 * the result. On success psn is stored and completed set; otherwise a warning with a link to the
 * create page, prefilled with the URL-encoded inputs, is shown. redirect ends the HTTP session and
 * forwards to the configured URL with psn filled in.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.ws.rs.WebApplicationException;

import org.dalsavik.nvr.dispatcher.web.utils.IdConverter;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManagedBean(name = "searchPatientController")
@ViewScoped
public class SearchPatientController extends CommonController {

	final Logger logger = LoggerFactory.getLogger(getClass());
	
	String khID;
	String site;
	private String psn;
	private boolean completed = false;

	String fallnr;
	String origValue;

	public void finish() throws IOException, WebApplicationException {

		DispatcherDto dDTO = getPSN(IdConverter.concatValues("_", khID, fallnr), site, PsnAction.GET, "vm://dispatcher.getIdFromId");

	    SequencePsnDTO seqPsnDTO = (SequencePsnDTO) dDTO.getDTOGeneric(DispatcherDto.DtoType.SEQUENCE_PSN);
	    
		if (!seqPsnDTO.isCompleted()) {
			// Query values are URL-encoded so characters such as & or spaces in khID, fallnr or
			// site cannot break the link; "A B" becomes A+B.
			addMessage(FacesMessage.SEVERITY_WARN, getResourceText("jsf.error.noPsn") + "&nbsp;<a href='/nvr/html/createPatient.xhtml?i=0&khId=" + queryValue(khID) + "&fallnr=" + queryValue(fallnr) + "&site=" + queryValue(site) + "'>Patient anlegen</a></span>");
			this.psn = null;
			completed = false;					
		} else {
			completed = true;
			this.psn = seqPsnDTO.getReturnValue();
			logger.debug("found psn '{}'", psn);			
		}
	}

	/**
	 * Null becomes an empty string, so the link still carries every parameter, e.g. fallnr= with
	 * no value.
	 */
	private static String queryValue(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Needs psn from a completed finish, since replace rejects a null replacement.
	 */
	public void redirect() throws IOException {
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
		FacesContext.getCurrentInstance().getExternalContext().redirect(propResolver.getProperty("nvr.properties","nvr.redirect.url").replace("${psn}", psn));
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

/*
 * Registers a patient for a site through a pseudonym workflow and shows the resulting pseudonym.
 * On construction it reads khId, fallnr and site from the request and loads the site list, which
 * getSites narrows to the logged-in user's site when one matches. finish runs checkOrCreatePSN
 * twice: first a plain lookup that records whether the patient already exists, then a
 * get-or-generate call that leaves the pseudonym in psn. Each run copies the site domain template,
 * creates that domain and then invokes the workflow, each step in its own user transaction.
 * redirect then ends the session and forwards to a configured URL carrying psn.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.nvr.dispatcher.web.utils.IdConverter;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.evrinor.dalsavik.ganimed.common.model.Gender;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.dalsavik.ttp.nvr.dispatcher.common.model.SiteModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManagedBean(name = "createPatientController")
@ViewScoped
public class CreatePatientController extends SessionController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Form values bound by the view; khID, fallnr and site may already be filled from request
     * parameters in init.
     */
    String khID;
    Gender gender;
    Date birthdate;
    String site;
    String psn;

    String fallnr;
    String origValue;

    /**
     * Set by finish from the lookup step: true when the patient already had a pseudonym before the
     * generating call.
     */
    boolean patientExists = false;
    @EJB
    private IPSNConnector psnConnector;
    /**
     * Transactions are begun and committed by hand around domain creation and around the workflow
     * call, each followed by rollbackIfActive.
     */
    @Resource
    private UserTransaction userTransaction;

    /**
     * Becomes true once getSites has produced a list, so the view can stop polling for sites.
     */
    private boolean stopSitesPoll = false;

    /**
     * Cached full site list from the parent; getSites fetches it again whenever it is null or
     * empty.
     */
    private List<SiteModel> siteModels;

    @PostConstruct
    public void init() {
        // Prefills from the query string, e.g. ?khId=4711&fallnr=12&site=A gives khID 4711, fallnr
        // 12 and site A; absent parameters stay null.
        Map<String, String> param = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        khID = param.get("khId") != null ? param.get("khId") : null;
        fallnr = param.get("fallnr") != null ? param.get("fallnr") : null;
        site = param.get("site") != null ? param.get("site") : null;

        fetchSiteModels();

    }

    /**
     * Logs at warn level on every call and reports whether getSites has already returned a list.
     */
    public boolean stopSitesPoll() {
        logger.warn("stopSitesPoll = {}", stopSitesPoll);
        return this.stopSitesPoll;
    }


    /**
     * Calls the parent's getSites directly, so the result is the unrestricted list, not the
     * narrowed one from the override below.
     */
    private void fetchSiteModels() {
        siteModels = super.getSites();
    }

    // get only Site/Siteentry which the user is allowed (or is allowed to see)
    @Override
    public List<SiteModel> getSites() {
        // If getSession throws, for example because the NVRSID cookie is absent, the user is shown
        // no sites at all.
        try {
            getSession();
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return new ArrayList<SiteModel>();
        }

        SiteModel site = null;
        logger.debug("loginModel is null ? {}", loginModel == null);
        logger.debug("loginModel-site is {}", loginModel != null ? loginModel.getSite() : "");

        // Because an empty list also triggers a refetch, an empty parent result is requested again
        // on every call.
        if (siteModels == null || siteModels.isEmpty()) {
            fetchSiteModels();
        }
        // Works on a copy so narrowing it never alters the cached siteModels.
        final List<SiteModel> localSiteList = new ArrayList<SiteModel>(siteModels);

        // The first site whose id equals the login site wins; with no login model, no login site
        // or no match the full list is returned. Example: login site B and sites A, B, C gives
        // [B].
        if (loginModel != null) {
            if (StringUtils.isNotEmpty(loginModel.getSite())) {
                for (final SiteModel siteModel : localSiteList) {
                    logger.debug("checking login-site '{}' equals list-site '{}'", loginModel.getSite(), siteModel.getId());
                    if (loginModel.getSite().equals(siteModel.getId())) {
                        site = siteModel;
                        break;
                    }
                }
            }
        }

        if (site != null) {
            localSiteList.clear();
            localSiteList.add(site);
        }

        stopSitesPoll = true;
        return localSiteList;
    }

    /**
     * Offers exactly these two values to the form.
     */
    public Gender[] getGenders() {
        return new Gender[]{Gender.M, Gender.F};
    }

    private boolean checkLoggedIn() {
        return true;
    }

    /**
     * The first call only looks up: its result sets patientExists and, when the sequence
     * completed, psn. The second call gets or generates, overwrites psn, and throws an HTTP 500
     * exception if the workflow reports errors.
     */
    public void finish() throws Exception {
        if (checkLoggedIn()) {
            patientExists = checkOrCreatePSN(PsnAction.GET);
            checkOrCreatePSN(PsnAction.GET_OR_GENERATE);
        }
    }

    /**
     * Clears the form state and redirects to the current view's own URL, so the page is loaded
     * again with empty fields.
     */
    public void clear() throws IOException {
        psn = null;
        khID = null;
        gender = null;
        birthdate = null;
        site = null;
        patientExists = false;

        String baseUrl = getBaseUrl((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest());
        FacesContext.getCurrentInstance().getExternalContext().redirect(baseUrl + FacesContext.getCurrentInstance().getViewRoot().getViewId());
    }

    /**
     * Invalidates the HTTP session and drops the dispatcher session reference before leaving; the
     * ${psn} placeholder in the configured URL is replaced by psn, which finish must have set,
     * since replace rejects null.
     */
    public void redirect() throws IOException {
        FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        session = null;
        String url = propResolver.getProperty("nvr.properties", "nvr.redirect.url").replace("${psn}", psn);
        logger.debug("### Redirecting to '{}'", url);
        FacesContext.getCurrentInstance().getExternalContext().redirect(url);
    }


    /**
     * Builds one dispatcher request for the patient and returns whether a pseudonym was obtained,
     * storing it in psn. birthdate and gender must be set, because both are dereferenced while
     * building the request.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    private boolean checkOrCreatePSN(PsnAction action) throws DispatcherException, NotSupportedException, SystemException, SecurityException, IllegalStateException, RollbackException, HeuristicMixedException, HeuristicRollbackException {

        DispatcherDto dDTO = new DispatcherDto();
        // Birthdate is sent as yyyy-MM-dd, e.g. 2001-03-09, and gender as its lower-cased name, m
        // or f.
        dDTO.getExtData().put("birthdate", new SimpleDateFormat("yyyy-MM-dd").format(birthdate));
        dDTO.getExtData().put("site", site);
        dDTO.getExtData().put("gender", gender.name().toLowerCase());
        SequencePsnDTO seqPSN = new SequencePsnDTO();

        // The original value is khID and fallnr joined by IdConverter with "_".
        seqPSN.setStartValue(IdConverter.concatValues("_", khID, fallnr));
        dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, seqPSN);

        PsnDomainTemplate siteTemplate = null;
        // Only the first template named siteDomain, ignoring case, is used. It is copied into a
        // per-site template named by the configured prefix plus site, with PSN_PREFIX set to site
        // and a dash; site A gives properties ending in ;PSN_PREFIX=A-.
        for (PsnDomainTemplate t : config.getDispatcherConfig().getPsnConfig().getDomainTemplates()) {
            if (!"siteDomain".equalsIgnoreCase(t.getDomainName(false))) {
                continue;
            }
            siteTemplate = new PsnDomainTemplate();
            siteTemplate.setAlphabet(t.getAlphabet());
            siteTemplate.setCheckDigitClass(t.getCheckDigitClass());
            siteTemplate.setGenerateAlias(t.isGenerateAlias());
            siteTemplate.setDomainName(propResolver.getProperty("nvr.properties", "nvr.psn.domain.site.prefix") + site);
            siteTemplate.setProberties(t.getProberties() + ";PSN_PREFIX=" + site + "-");
            // Domain creation commits on its own before the workflow runs; if createDomain or
            // commit throws, the finally block rolls back whatever is still active and the
            // exception propagates.
            userTransaction.begin();
            try {
                psnConnector.createDomain(siteTemplate);
                userTransaction.commit();
            } finally {
                rollbackIfActive();
            }
            break;
        }

        // Domain 0 maps the original value in the site domain, domain 1 maps that pseudonym in the
        // configured oc domain, and the last pseudonym is the result. Without a siteDomain
        // template the site domain name is built from the prefix directly. A DispatcherException
        // here is only logged and the workflow still runs.
        try {
            if (siteTemplate == null) {
                seqPSN.addDomain(propResolver.getProperty("nvr.properties", "nvr.psn.domain.site.prefix") + site, 0, SourceValue.ORIGINAL_VALUE, action, DomainValue.PREDEFINED);
            } else {
                seqPSN.addDomain(siteTemplate.getDomainName(true), 0, SourceValue.ORIGINAL_VALUE, action, DomainValue.PREDEFINED);
            }
            seqPSN.addDomain(propResolver.getProperty("nvr.properties", "nvr.psn.domain.oc"), 1, SourceValue.PREVIOUS_PSN, action, DomainValue.PREDEFINED);
            seqPSN.setTargetValue(TargetValue.LAST_PSN);
        } catch (DispatcherException e) {
            logger.error(e.getMessage(), e);
        }

        // The workflow call gets its own transaction, separate from the one used for domain
        // creation.
        userTransaction.begin();
        try {
            dDTO = invokeWorkflow(dDTO, "vm:createPatient?timeout=20000");
            userTransaction.commit();
        } finally {
            rollbackIfActive();
        }

        // For GET, success depends only on the sequence completing; errors in the DTO are not
        // examined, so an unknown patient yields false.
        if (action.equals(PsnAction.GET)) {
            if (seqPSN.isCompleted()) {
                this.psn = seqPSN.getReturnValue();
                return true;
            } else {
                return false;
            }
        } else {
            // For any other action, errors in the error container are logged one per code and
            // turned into an HTTP 500 exception; without errors psn takes the sequence return
            // value.
            if (!dDTO.getErrorContainer().hasErrors()) {
                this.psn = seqPSN.getReturnValue();
                return true;
            }
            for (final ErrorCode e : dDTO.getErrorContainer().getErrors().keySet()) {
                logger.error("ErrorCode: {}, Exception: {}, ExceptionMessage: {}",
                        e,
                        dDTO.getErrorContainer().getErrors().get(e).getClass().getCanonicalName(),
                        dDTO.getErrorContainer().getErrors().get(e).getMessage());
            }
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Internal Error occurred.").build());
        }

    }


    /**
     * Also runs after a successful commit, when the status is normally no transaction, so nothing
     * is rolled back; rollback failures are only logged so they do not replace the exception
     * already in flight.
     */
    private void rollbackIfActive() {
        try {
            if (userTransaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
                userTransaction.rollback();
            }
        } catch (Exception e) {
            logger.warn("Transaction rollback failed: {}", e.getMessage());
        }
    }

    public String getKhID() {
        return khID;
    }

    public void setKhID(String khID) {
        this.khID = khID;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public boolean isPatientExists() {
        return patientExists;
    }

    public void setPatientExists(boolean patientExists) {
        this.patientExists = patientExists;
    }

    public String getPsn() {
        return psn;
    }

    public void setPsn(String psn) {
        this.psn = psn;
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

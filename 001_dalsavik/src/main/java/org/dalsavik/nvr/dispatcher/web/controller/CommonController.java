/*
 * Shared helpers for JSF controllers: session map access, EL method and value expressions, the
 * application's base URL, faces messages with texts from the "msg" bundle, and the client IP. It
 * also wraps the dispatcher workflow adapter, turning workflow exceptions into errors on the DTO
 * or into a faces message. It builds the two-step pseudonym sequence used to fetch a site-specific
 * PSN. Every helper that calls FacesContext.getCurrentInstance() must run inside a JSF request.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import au.com.xprime.webapp.util.InetAddressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.nvr.dispatcher.web.utils.MessagesBundle;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.workflow.IWorkflowAdapter;
import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.dalsavik.ttp.nvr.dispatcher.common.model.SiteModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonController {
	
	@EJB
	protected IAudit audit;

    @EJB
    protected IConfigManager config;

    @EJB
    protected IWorkflowAdapter wfm;

	private final Logger logger = LoggerFactory.getLogger(getClass());

    @EJB
    protected IPropertiesDbResolveService propResolver;
	public Map<String, Object> getSessionMap() {
		return FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
	}


	/**
	 * Builds a parameterless method expression that returns String, the shape of a JSF action;
	 * name is an EL string such as "#{bean.save}".
	 */
	public MethodExpression createActionMethodExpression(String name) {
		FacesContext facesCtx = FacesContext.getCurrentInstance();
		ELContext elContext = facesCtx.getELContext();
		return facesCtx.getApplication().getExpressionFactory()
				.createMethodExpression(elContext, name, String.class, new Class[0]);
	}

	public ValueExpression createValueExpression(String valueExpression, Class<?> valueType) {

		FacesContext context = FacesContext.getCurrentInstance();
		return context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(),
				valueExpression, valueType);
	}
	

    public String getBaseUrl(HttpServletRequest request) {
		logger.debug("RequestScheme: {}", request.getScheme());
		logger.debug("RequestPort: {}", request.getServerPort());
		logger.debug("x-forwarded-proto: {}", request.getHeader("x-forwarded-proto"));

		if (StringUtils.isNotEmpty(request.getHeader("x-forwarded-proto"))) {
			return request.getHeader("x-forwarded-proto")+"://" + request.getServerName() + request.getContextPath();

		} else if (request.getServerPort() == 80 || request.getServerPort() == 443)
			return request.getScheme() + "://" + request.getServerName() + request.getContextPath();
		else
			return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
					+ request.getContextPath();
	}

    protected void addMessage(FacesMessage.Severity severity, String message) {
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, message, ""));
    }

    protected String getResourceText(String key) {
        return MessagesBundle.getBundle("msg").getString(key);
    }

    /**
     * Error texts live under the app.error. prefix, so errorKey "timeout" reads
     * "app.error.timeout" from the msg bundle.
     */
    protected String getErrorText(String errorKey) {
        return getResourceText("app.error." + errorKey);
    }

    protected String getIp() {
        HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
        String current_ip = InetAddressUtil.getAddressFromRequest(req);
        return current_ip;
    }



    /**
     * Invokes the workflow for Dispatcher.
     *
     * @param dto      The DispatcherDTO object to pass to the workflow.
     * @param workflow The specified execution workflow for Dispatcher.
     * @return The resulting DispatcherDTO object of the workflow.
     */
    protected DispatcherDto invokeWorkflow(DispatcherDto dto, String workflow) {
        // DispatcherException and TimeoutException do not escape; they are recorded on the DTO
        // passed in, and that DTO is returned, so callers must inspect its errors. Other
        // exceptions still propagate.
        try {
            dto = wfm.invokeWorkflow(dto, workflow);
            return dto;
        } catch (DispatcherException e) {
            dto.addError(ErrorCode.DISPATCHER_ERROR, e, true);
        } catch (TimeoutException e) {
            dto.addError(ErrorCode.TIMEOUT, e, true);
        }
    return dto;
    }



    public List<SiteModel> getSites() {
        try {
            // Any failure, including a result that is not a List, is logged, shown as a faces
            // error message and answered with an empty list.
            Object workflowResult = wfm.invokeWorkflow(new Object(), "vm:getSites?timeout=20000");
            List<SiteModel> result = (List<SiteModel>) workflowResult;
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            addMessage(FacesMessage.SEVERITY_ERROR, getResourceText("jsf.error.internal"));
            return new ArrayList<>();
        }
    }

    /**
     * Pseudonymizes khId first in the given site's domain, then feeds that result into the domain
     * named by nvr.psn.domain.oc. It returns the DTO from invokeWorkflow, which carries any
     * workflow errors.
     */
    protected DispatcherDto getPSN(String khId, String site, PsnAction action, String workflow) {
        DispatcherDto dDTO = new DispatcherDto();

        SequencePsnDTO seqPSN_site = new SequencePsnDTO();
        seqPSN_site.setStartValue(khId);
        dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, seqPSN_site);

        try {
            seqPSN_site.addDomain(propResolver.getProperty("nvr.properties", "nvr.psn.domain.site.prefix") + site, 0, SourceValue.ORIGINAL_VALUE, action, DomainValue.PREDEFINED);
            seqPSN_site.addDomain(propResolver.getProperty("nvr.properties", "nvr.psn.domain.oc"), 1, SourceValue.PREVIOUS_PSN, action, DomainValue.PREDEFINED);
            seqPSN_site.setTargetValue(TargetValue.LAST_PSN);
        } catch (DispatcherException e) {
            // A failed domain setup only logs and adds a warning; the workflow still runs with the
            // sequence as far as it was built.
            logger.error(e.getMessage(), e);
            addMessage(FacesMessage.SEVERITY_WARN, getResourceText("jsf.error.internal"));
        }

        dDTO = invokeWorkflow(dDTO, workflow);
        return dDTO;

    }

}

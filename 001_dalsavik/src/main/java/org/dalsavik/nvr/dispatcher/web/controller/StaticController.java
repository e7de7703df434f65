/*
 * Cancels the current form by invalidating the HTTP session and redirecting to the cancel URL from
 * nvr.properties; cancel delegates to cancelFormAndRedirect.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import java.io.IOException;

import javax.ejb.EJB;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;

import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManagedBean(name = "staticController")
public class StaticController {

  private final Logger logger = LoggerFactory.getLogger(getClass());


  @EJB
  private IPropertiesDbResolveService propResolver;

  public void cancelFormAndRedirect() throws IOException {
    // The session is invalidated before the redirect is sent, so the target page starts without
    // this session's state.
    FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
    FacesContext.getCurrentInstance().getExternalContext().redirect(propResolver.getProperty("nvr.properties", "nvr.cancel.redirect.url"));
  }

  public void cancel() throws IOException {
    cancelFormAndRedirect();
  }

}

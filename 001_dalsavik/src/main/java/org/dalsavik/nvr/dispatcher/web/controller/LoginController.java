/*
 * Session-scoped login bean that deletes its dispatcher session through removeSession whenever a
 * SessionCloseEvent is observed.
 */
package org.dalsavik.nvr.dispatcher.web.controller;

import javax.enterprise.event.Observes;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import org.dalsavik.nvr.dispatcher.web.event.SessionCloseEvent;

@ManagedBean(name = "loginController")
@SessionScoped
public class LoginController extends SessionController {

    public void sessionCloseEvent(@Observes final SessionCloseEvent e) {
        removeSession();
    }

}

/*
 * Base class for the business services, giving them the injected workflow adapter and config
 * manager. Subclasses read settings through getConfig and send wrapped DTOs through wfAdapter to
 * named workflow endpoints.
 */
package org.dalsavik.ttp.dispatcher.common.services.business;

import javax.ejb.EJB;

import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.workflow.IWorkflowAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonBusinessService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    @EJB
    protected volatile IWorkflowAdapter wfAdapter;
    
    @EJB
    protected volatile IConfigManager config;

    /**
     * Asks the config manager each time instead of caching, so subclasses always work with
     * whatever configuration the manager currently returns.
     */
    protected DispatcherConfig getConfig() throws DispatcherException, ValidationException{
        DispatcherConfig c = config.getDispatcherConfig();
        return c;
    }
    
}

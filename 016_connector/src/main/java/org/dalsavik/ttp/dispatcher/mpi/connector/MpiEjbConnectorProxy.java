/*
 * Exposes the connector interface under the bean name "MpiEjbConnector" and forwards every call
 * unchanged to the bean named "realEjbConnector". Calls run as principal "user" and pass through
 * TimeMeasuringInterceptor. Return values and DispatcherExceptions pass through untouched.
 */
package org.dalsavik.ttp.dispatcher.mpi.connector;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RunAs;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.interceptor.Interceptors;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.IdentifierDomain;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.monitoring.TimeMeasuringInterceptor;
import org.dalsavik.ttp.dispatcher.common.services.IMPIConnector;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.jboss.ejb3.annotation.RunAsPrincipal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RunAs with RunAsPrincipal makes the forwarded calls reach the real connector under role and
 * principal "user". Bean-managed concurrency adds no locking around them.
 */
@Singleton(name = "MpiEjbConnector")
@Startup
@Local(IMPIConnector.class)
@RunAs(value = "user")
@RunAsPrincipal(value = "user")
@PermitAll
@Interceptors(TimeMeasuringInterceptor.class)
@ConcurrencyManagement(value = ConcurrencyManagementType.BEAN)
public class MpiEjbConnectorProxy implements IMPIConnector
{
    Logger logger = LoggerFactory.getLogger(getClass());

    @EJB
    private IServiceManager sManager;

    /**
     * Two beans in this module expose IMPIConnector locally, so beanName selects the real
     * connector rather than this proxy.
     */
    @EJB(beanName = "realEjbConnector")
    private IMPIConnector con;

    @Resource
    SessionContext context;

    @PostConstruct
    public void init() {
    }

    /**
     * Each method below passes its arguments straight to the real connector, with no conversion or
     * extra checks.
     */
    @Override
    public MpiDTO updatePerson(MpiDTO d) throws DispatcherException
    {
        return con.updatePerson(d);
    }

    @Override
    public MpiDTO checkMPI(MpiDTO d) throws DispatcherException
    {
        return con.checkMPI(d);
    }


    @Override
    public MpiDTO requestMPI(MpiDTO d) throws DispatcherException
    {
        return con.requestMPI(d);
    }

    @Override
    public Person queryPersonByLocalIdentfier(String identifier, IdentifierDomain domain)
            throws DispatcherException
    {
        return con.queryPersonByLocalIdentfier(identifier, domain);
    }


    @Override
    public Person findPersonByMPIID(String mpiid) throws DispatcherException
    {
        return con.findPersonByMPIID(mpiid);
    }

    @Override
    public MpiDTO findPersonMpiDtoByMPIID(String mpiid) throws DispatcherException
    {
        return con.findPersonMpiDtoByMPIID(mpiid);
    }


}

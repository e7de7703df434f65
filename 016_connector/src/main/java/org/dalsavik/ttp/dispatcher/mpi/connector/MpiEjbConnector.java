/*
 * Connects the dispatcher to the EPIX service bean, which it looks up by JNDI anew on every call.
 * Each public method turns dispatcher data into an EPIX request or query and reads only the first
 * response entry. It then converts that entry's person back and, for updates and matching, turns
 * the EPIX error code into a ResultInfo. checkMPI and requestMPI share one private body and differ
 * only in whether EPIX stores the person. Every failure is wrapped in a DispatcherException,
 * logged, and rethrown.
 */
package org.dalsavik.ttp.dispatcher.mpi.connector;

import java.util.Hashtable;

import javax.annotation.Resource;
import javax.annotation.security.PermitAll;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.lang3.StringUtils;
import org.evrinor.dalsavik.ganimed.epix.common.model.ErrorCode;
import org.evrinor.dalsavik.ganimed.epix.common.model.MPIRequest;
import org.evrinor.dalsavik.ganimed.epix.common.model.MPIResponse;
import org.evrinor.dalsavik.ganimed.epix.common.model.Person;
import org.evrinor.dalsavik.ganimed.epix.common.model.QueryResponseEntry;
import org.evrinor.dalsavik.ganimed.epix.common.model.RequestEntry;
import org.evrinor.dalsavik.ganimed.epix.pdqquery.model.SearchMask;
import org.evrinor.dalsavik.ganimed.epix.service.EPIXService;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.IdentifierDomain;
import org.dalsavik.ttp.dispatcher.common.model.Person.ResultInfo;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IMPIConnector;
import org.dalsavik.ttp.dispatcher.mpi.converter.IdentifierDomainConverter;
import org.dalsavik.ttp.dispatcher.mpi.converter.PersonConverter;
import org.jboss.ejb3.annotation.SecurityDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean-managed concurrency means the container does not serialize calls. The only fields are
 * injected references, the logger and a constant, so concurrent calls share no mutable state.
 */
@Singleton(name = "realEjbConnector")
@Startup
@Local(IMPIConnector.class)
@SecurityDomain("epix-security-domain")
@PermitAll
@ConcurrencyManagement(value = ConcurrencyManagementType.BEAN)
public class MpiEjbConnector implements IMPIConnector
{
    Logger logger = LoggerFactory.getLogger(getClass());
    @Resource
    SessionContext context;
    @EJB
    IConfigManager config;

    /**
     * Global JNDI name of the EPIX service bean, resolved on every call by getEPIXManager.
     */
    private final String jndiName = "java:global/epix/epix-ejb/EPIXServiceBean!org.evrinor.dalsavik.ganimed.epix.service.EPIXService";

    /**
     * Builds a fresh InitialContext with the JBoss EJB client URL package prefix and looks up the
     * service. The context is closed in the finally block whether or not the lookup succeeds.
     * Lookup errors propagate to the callers, which wrap them in DispatcherException.
     */
    private EPIXService getEPIXManager() throws Exception
    {
        Hashtable<String, Object> jndiProperties = new Hashtable<String, Object>();
        jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
        Context c = new InitialContext(jndiProperties);
        try
        {
            EPIXService epix = (EPIXService) c.lookup(this.jndiName);
            return epix;
        } finally
        {
            c.close();
        }
    }


    @Override
    public MpiDTO updatePerson(MpiDTO dto) throws DispatcherException
    {
        try
        {
            EPIXService service = getEPIXManager();

            MPIRequest request = new MPIRequest();
            // The source is copied only when it is neither null nor empty; otherwise the request
            // keeps its own default.
            if (StringUtils.isNotEmpty(dto.getSource()))
            {
                request.setSource(dto.getSource());
            }

            request.setForceReferenceUpdate(dto.isForceReferenceUpdate());

            RequestEntry requestEntry = new RequestEntry();
            // The converted person object is both edited and placed in the request entry, so the
            // origin date is cleared on what EPIX actually receives.
            Person ganimedPerson = PersonConverter.convertToEpix(dto.getPerson());
            ganimedPerson.setOriginDate(null);
            requestEntry.setPerson(ganimedPerson);
            request.getRequestEntries().add(requestEntry);

            MPIResponse response = service.updatePerson(request);
            // Exactly one entry was sent, so only index 0 is read. An empty list or an entry of
            // another type throws, and the exception is wrapped below.
            QueryResponseEntry responseEntry = (QueryResponseEntry) response.getResponseEntries().get(0);
            ErrorCode info = responseEntry.getErrorCode();
            logger.debug("ErrorCode on updatePerson -> {}:{}", info.getCode(), info.getMessage());
            ganimedPerson = responseEntry.getPerson();

            org.dalsavik.ttp.dispatcher.common.model.Person result = PersonConverter.convertFromEpix(ganimedPerson);
            // ResultInfo is set only when conversion yields a person; otherwise the dto still
            // receives the null result.
            if (result != null)
            {
                // Update mapping: 38 and 28 both give NO_PERSON_FOUND, and every code not listed,
                // including 0, gives UNDEFINED. For example, code 48 gives
                // DIFFERENT_PERSON_GROUP_FOR_UPDATE.
                if (info.getCode() == 38
                        || info.getCode() == 28)
                {
                    result.setResultInfo(ResultInfo.NO_PERSON_FOUND);
                } else if (info.getCode() == 39)
                {
                    result.setResultInfo(ResultInfo.NO_MPIID_FOR_UPDATE);
                } else if (info.getCode() == 48)
                {
                    result.setResultInfo(ResultInfo.DIFFERENT_PERSON_GROUP_FOR_UPDATE);
                } else if (info.getCode() == 37)
                {
                    result.setResultInfo(ResultInfo.OLD_UPDATE_ERROR);
                } else if (info.getCode() == 34)
                {
                    result.setResultInfo(ResultInfo.ADD_PERSON_ERROR);
                } else
                {
                    result.setResultInfo(ResultInfo.UNDEFINED);
                }
            }
            // The caller's dto is changed in place and returned, not copied.
            dto.setPerson(result);
            // The first MPI id stays null when the response carries none.
            dto.setFirstMPIID(responseEntry.getFirstMpi() != null ? responseEntry.getFirstMpi().getValue() : null);
            return dto;
        } catch (Exception e)
        {
            // Checked and runtime exceptions alike are wrapped with their message and cause,
            // logged once, and rethrown.
            DispatcherException dex = new DispatcherException(e.getMessage(), e);
            logger.error(dex.getMessage(), dex);
            throw dex;
        }
    }


    @Override
    public org.dalsavik.ttp.dispatcher.common.model.Person queryPersonByLocalIdentfier(String identifier,
                                                                                    IdentifierDomain domain)
            throws DispatcherException
    {
        try
        {
            EPIXService service = getEPIXManager();
            // The dispatcher identifier domain is converted to the EPIX model before the query.
            MPIResponse response = service.queryPersonByLocalIdentfier(identifier, (IdentifierDomainConverter.convertToEpix(domain)));
            // No error code is read here, so the returned person carries no ResultInfo from this
            // method.
            Person p = response.getResponseEntries().get(0).getPerson();
            return PersonConverter.convertFromEpix(p);
        } catch (Exception e)
        {
            DispatcherException dex = new DispatcherException(e.getMessage(), e);
            logger.error(dex.getMessage(), dex);
            throw dex;
        }
    }


    @Override
    @Deprecated
    public org.dalsavik.ttp.dispatcher.common.model.Person findPersonByMPIID(String mpiid) throws DispatcherException
    {
        try
        {
            EPIXService service = getEPIXManager();
            // The MPI id is searched through the demographic query, using a search mask with only
            // the MPI id set.
            SearchMask m = new SearchMask();
            m.setMpiid(mpiid);
            MPIResponse response = service.queryPersonByDemographicData(m);
            Person p = response.getResponseEntries().get(0).getPerson();
            return PersonConverter.convertFromEpix(p);
        } catch (Exception e)
        {
            DispatcherException dex = new DispatcherException(e.getMessage(), e);
            logger.error(dex.getMessage(), dex);
            throw dex;
        }
    }

    @Override
    public MpiDTO findPersonMpiDtoByMPIID(String mpiid) throws DispatcherException
    {
        try
        {
            EPIXService service = getEPIXManager();
            SearchMask m = new SearchMask();
            m.setMpiid(mpiid);
            MPIResponse response = service.queryPersonByDemographicData(m);
            // Same query as findPersonByMPIID, but the response entry is kept so its first MPI id
            // can be returned in a new dto.
            QueryResponseEntry responseEntry = (QueryResponseEntry) response.getResponseEntries().get(0);
            Person p = responseEntry.getPerson();
            MpiDTO dto = new MpiDTO(PersonConverter.convertFromEpix(p));
            dto.setFirstMPIID(responseEntry.getFirstMpi() != null ? responseEntry.getFirstMpi().getValue() : null);
            return dto;
        } catch (Exception e)
        {
            DispatcherException dex = new DispatcherException(e.getMessage(), e);
            logger.error(dex.getMessage(), dex);
            throw dex;
        }
    }


    /**
     * Shared body of checkMPI (persist false) and requestMPI (persist true). Only the EPIX method
     * called differs between the two.
     */
    private MpiDTO requestMPI(MpiDTO dto, boolean persist) throws DispatcherException
    {
        try
        {
            EPIXService epix = getEPIXManager();
            Person ganimedPerson = PersonConverter.convertToEpix(dto.getPerson());
            MPIRequest request = new MPIRequest();
            logger.debug("Source of MpiDTO is {}", dto.getSource());
            if (StringUtils.isNotEmpty(dto.getSource()))
            {
                request.setSource(dto.getSource());
            }

            request.setForceReferenceUpdate(dto.isForceReferenceUpdate());

            RequestEntry requestEntry = new RequestEntry();
            requestEntry.setPerson(ganimedPerson);
            request.getRequestEntries().add(requestEntry);
            MPIResponse response;
            // without persist the person is only matched, not stored
            if (!persist)
            {
                response = epix.requestMPINoPersist(request);
            } else
            {
                response = epix.requestMPI(request);
            }
            QueryResponseEntry responseEntry = (QueryResponseEntry) response.getResponseEntries().get(0);
            ErrorCode info = responseEntry.getErrorCode();
            ganimedPerson = responseEntry.getPerson();

            org.dalsavik.ttp.dispatcher.common.model.Person result = PersonConverter.convertFromEpix(ganimedPerson);
            if (result != null)
            {
                // Matching mapping differs from updatePerson: 28 gives NO_MATCHABLE_ERROR and 0
                // gives NO_MATCH. For example, code 41 gives PERFECT_MATCH, and any unlisted code
                // gives UNDEFINED.
                if (info.getCode() == 17)
                {
                    result.setResultInfo(ResultInfo.CRITICAL_MATCH);
                } else if (info.getCode() == 16)
                {
                    result.setResultInfo(ResultInfo.MATCH);
                } else if (info.getCode() == 28)
                {
                    result.setResultInfo(ResultInfo.NO_MATCHABLE_ERROR);
                } else if (info.getCode() == 0)
                {
                    result.setResultInfo(ResultInfo.NO_MATCH);
                } else if (info.getCode() == 41)
                {
                    result.setResultInfo(ResultInfo.PERFECT_MATCH);
                } else
                {
                    result.setResultInfo(ResultInfo.UNDEFINED);
                }
            }
            // The MPI id argument checks both the person and its mpiid for null. It falls back to
            // the text "NoMPIID-Object" so that logging cannot throw.
            logger.trace("Matching Result from EPIX: {}, InfoCode-Message: {}, MPI-ID: {}", info.getCode(), info.getMessage(), ganimedPerson != null && ganimedPerson.getMpiid() != null ? ganimedPerson.getMpiid().getValue() : "NoMPIID-Object");
            dto.setFirstMPIID(responseEntry.getFirstMpi() != null ? responseEntry.getFirstMpi().getValue() : null);
            dto.setPerson(result);
            return dto;
        } catch (Exception e)
        {
            DispatcherException dex = new DispatcherException(e.getMessage(), e);
            logger.error(dex.getMessage(), dex);
            throw dex;
        }
    }

    /**
     * Matching only: persist false routes to requestMPINoPersist.
     */
    @Override
    public MpiDTO checkMPI(MpiDTO d) throws DispatcherException
    {
        return requestMPI(d, false);
    }


    /**
     * Persist true routes to EPIX requestMPI.
     */
    @Override
    public MpiDTO requestMPI(MpiDTO d) throws DispatcherException
    {
        return requestMPI(d, true);
    }

}

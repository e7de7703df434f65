/*
 * Drives manual end-to-end checks of dispatcher workflows. init registers TestWorkflow's routes
 * with the workflow manager, starts it, and sends a sample person through the checkMpi route. The
 * two test methods build sequence PSN chains and send them straight to dispatcher vm endpoints.
 * Every call goes through invokeWorkflow, and each method reads its results from the DTO that
 * comes back, sleeps first so the container and Camel can come up, and logs any exception instead
 * of rethrowing it.
 */
package org.dalsavik.ttp.dispatcher.wfm.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.evrinor.dalsavik.ganimed.common.model.Gender;
import org.dalsavik.ttp.dispatcher.common.model.MPIID;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.wfm.IDispatcherWorkflowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No annotation here triggers init or the test methods, so they run only when something calls
 * them.
 */
@Singleton(name = "TestWorkflowAdapter")
public class WorkflowManagerTest {

    @EJB
    private IDispatcherWorkflowManager wfManager;
    Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Route builder handed to the workflow manager in init; its checkMpi route is the one invoked
     * there.
     */
    @EJB TestWorkflow wf;
    @EJB IAliasService alias;
    @EJB IConfigManager config;
    
    
    public void init() {
        try {
            logger.debug("Waiting to init...");
            // Fixed five-second pauses stand in for readiness checks, before the routes are added
            // and again after the manager starts.
            Thread.sleep(5000L);
            // Routes are added before start, and the checkMpi call below depends on them being
            // registered.
            wfManager.addRoutes(wf);
            wfManager.enableTracing(false);
            wfManager.start();
            logger.debug("Waiting till camel is ready...");
            Thread.sleep(5000L);
            
            Person p = new Person();
            XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar();
            cal.setYear(1977);
            // XMLGregorianCalendar months are 1-based, so 8 means August: the birth date is 2
            // August 1977.
            cal.setMonth(8);
            cal.setDay(2);
        
            p.setBirthDate(cal.toGregorianCalendar().getTime());
            p.setFirstName("Max");
            p.setLastName("Mustermann");
            p.setBirthPlace("Flensburg");
            p.setGender(Gender.M);
            HierarchicalPsnDTO psnDto = new HierarchicalPsnDTO();
            // The PSN for this domain, at position 0, is what the final log line reads back by
            // domain name.
            psnDto.addDomain("dzhk.location.hgw", 0);
            DispatcherDto dispDto = new DispatcherDto();
            MpiDTO mpiDto = new MpiDTO(p);
            mpiDto.setPersist(false);
            dispDto.addDTO(DispatcherDto.DtoType.MPI, mpiDto);

            // Confirms that lookup by the string key "MPI" finds the DTO just stored under
            // DtoType.MPI.
            logger.debug("Mpi-Dto null ? " + (dispDto.getDTOByString("MPI") == null));
            dispDto.addDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN, psnDto);
            // Only checkMpi runs here; createPatient is defined but not invoked by this class.
            dispDto = invokeWorkflow(dispDto, "direct:checkMpi");

            logger.debug("### TestResult: Matching -> {}, PSN for Domain 'dzhk.location.hgw' -> {}", 
            		((MpiDTO)dispDto.getDTO(DispatcherDto.DtoType.MPI)).getResultInfo(),
            		((HierarchicalPsnDTO)dispDto.getDTOGeneric(DispatcherDto.DtoType.HIERARCHICAL_PSN)).getPSNByDomain("dzhk.location.hgw").getPsn());
        } catch (Exception e) {

            // Any failure, including an interrupted sleep, is logged here, and init still returns
            // normally.
            logger.error(e.getMessage(), e);
        }
    }
    
    @PreDestroy
    public void shutdown() {

    }
    
    public DispatcherDto invokeWorkflow(DispatcherDto message, String workflowID) throws DispatcherException, TimeoutException {
    	// Passes exceptions from the manager on to the caller; the returned DTO, not the argument,
    	// holds the workflow's results.
    	message = wfManager.invokeWorkflow(message, workflowID);
        return message;
    }


    public void testSequencePsnProcess() {
        try {
            logger.debug("Waiting to init...");
            // Waits 15 seconds in total before the first call.
            Thread.sleep(10000L);
            logger.debug("Waiting till camel is ready...");
            Thread.sleep(5000L);
            
            SequencePsnDTO dto = new SequencePsnDTO();
            // Step 0 resolves a predefined PSN in a fixed domain. Steps 1 to 3 each take the
            // previous step's original value or PSN as their source, so the map keys 0 to 3 set
            // the order.
            PsnDTO first = new PsnDTO("dzhk.system.secutrial", "STJ3F54L7", SourceValue.PSN, PsnAction.RESOLVE, DomainValue.PREDEFINED);
            dto.getDomainPSNs().put(0, first);
            PsnDTO second = new PsnDTO("", "", SourceValue.PREVIOUS_ORIGINAL_VALUE, PsnAction.RESOLVE, DomainValue.FROM_PSN_PREFIX);
            dto.getDomainPSNs().put(1, second);
            PsnDTO third = new PsnDTO("domain1", "", SourceValue.PREVIOUS_ORIGINAL_VALUE, PsnAction.GET_OR_GENERATE, DomainValue.PREDEFINED);
            dto.getDomainPSNs().put(2, third);
            PsnDTO fourth = new PsnDTO("domain1", "", SourceValue.PREVIOUS_PSN, PsnAction.GET_OR_GENERATE, DomainValue.PREDEFINED);
            dto.getDomainPSNs().put(3, fourth);            

            DispatcherDto dDTO = new DispatcherDto();
            dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, dto);
            // The vm endpoint name is passed as the workflow id, so this skips TestWorkflow's
            // routes.
            dDTO = invokeWorkflow(dDTO, "vm://dispatcher.getPersonByPsn");
            logger.debug("Last PSN is '{}'", ((SequencePsnDTO)dDTO.getDTOGeneric(DispatcherDto.DtoType.SEQUENCE_PSN)).getLastPSN().getPsn());
            
            
            Person p = new Person();
            XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar();
            cal.setYear(1977);
            cal.setMonth(8);
            cal.setDay(2);
        
            p.setBirthDate(cal.toGregorianCalendar().getTime());
            p.setFirstName("Max");
            p.setLastName("Mustermann");
            p.setBirthPlace("Flensburg");
            p.setGender(Gender.M);
            p.setMpiid(new MPIID("1001000000112", "EAN13"));
            MpiDTO mpiDto = new MpiDTO(p);
            dto = new SequencePsnDTO();
            dto.addDomain("dzhk.study.vad", 0, SourceValue.MPIDTO_MPIID, PsnAction.GET, DomainValue.PREDEFINED);
            // The second run reuses the returned dispatcher DTO and adds a new one-step sequence
            // whose source is the MPI id of the MPI DTO added next.
            dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, dto);
            dDTO.addDTO(DispatcherDto.DtoType.MPI, mpiDto);
            dDTO = invokeWorkflow(dDTO, "vm://dispatcher.getPersonByPsn");
            logger.debug("Last PSN is '{}'", ((SequencePsnDTO)dDTO.getDTOGeneric(DispatcherDto.DtoType.SEQUENCE_PSN)).getLastPSN().getPsn());
            
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    
    
  public void testFindPersonByMPIIDAndUpdate() {
        
        try {
            logger.debug("Waiting to init method 'testFindPersonByMPIIDAndUpdate'...");
            Thread.sleep(12000L);
            
            DispatcherDto dDTO = new DispatcherDto();
            MpiDTO mpiDto = new MpiDTO(new Person());
            DispatcherConfig dConf = config.getDispatcherConfig();
            
        	// Builds the sequence from the dispatcher's PSN config, with both domain arguments
        	// looked up through the alias service.
        	SequencePsnDTO dto = dConf.getPsnConfig().createDTO(alias.getValue("secutrial", "PSN"), alias.getValue("5678", "PSN"), "getMPIID", "pheno_657600216");
            
        	// Worked example: on "va_614828972" the character class takes "va" and stops at the
        	// underscore, which then matches, so group 1 is "va_". This logged value sits next to
        	// getDomainPrefix's result on the same input.
        	Pattern pattern = Pattern.compile("^([a-zA-Z0-9]*_{1}).*");
        	Matcher matcher = pattern.matcher("va_614828972");
        	logger.debug("Prefix manually: {}", matcher.matches() ? matcher.toMatchResult().group(1) : "No Match found");
        	logger.debug("### Prefix from method: {}", dto.getPSN(1).getDomainPrefix("va_614828972"));
        	
        	dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, dto);
            dDTO = invokeWorkflow(dDTO, "vm://dispatcher.getPersonByPsn");
            // Assumes the lookup put an MPI DTO with a person into the result; otherwise the cast
            // or call throws and the catch block logs it.
            logger.debug("### Following person found:\n{}", ((MpiDTO)dDTO.getDTOGeneric(DispatcherDto.DtoType.MPI)).getPerson().toString());
            
            mpiDto = ((MpiDTO)dDTO.getDTOGeneric(DispatcherDto.DtoType.MPI));
            mpiDto.getPerson().setGender(Gender.M);
            // The edited MPI DTO is stored again so that updatePerson receives the changed gender.
            dDTO.addDTO(DispatcherDto.DtoType.MPI, mpiDto);
            dDTO = invokeWorkflow(dDTO, "vm://dispatcher.updatePerson");
            
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
  
  
}

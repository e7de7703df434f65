package org.dalsavik.ttp.dispatcher.common.workflow;

import java.util.ArrayList;
import java.util.List;

public class ServiceWorkflows {

  /**
   * Prefix that makes each workflow name a Camel vm endpoint, which passes messages between routes
   * inside the same JVM.
   */
  private static final String CAMEL_PLUGIN = "vm://";
  private static final String TIMEOUT = "timeout=";

  /**
   * Camel ActiveMQ endpoint for the queue named dispatcherQueue; unlike the workflow IDs it does
   * not use the vm prefix.
   */
  public static final String activeMQServerEndpoint = "activemq:dispatcherQueue";

  /**
   * Static class with IDs for MPI module specific workflows
   */
  public static final class MpiWorkflows {
    public static final String GET_MPI = CAMEL_PLUGIN + "dispatcher.getMPI?" + TIMEOUT + "0";
    public static final String CHECK_PATIENT_EXISTS = CAMEL_PLUGIN + "dispatcher.checkMPI?" + TIMEOUT + "0";
    public static final String GET_PERSON_BY_MPIID = CAMEL_PLUGIN + "dispatcher.getPersonByMPIID";
    public static final String UPDATE_PERSON = CAMEL_PLUGIN + "dispatcher.updatePerson";

  }

  /**
   * Static class with IDs for ConsentDeposit module specific workflows
   */
  public static final class ConsentWorkflows {
    public static final String ADD_CONSENT = CAMEL_PLUGIN + "dispatcher.addConsent";
    public static final String QUERY_CONSENT = CAMEL_PLUGIN + "dispatcher.queryConsent";
    public static final String CHECK_CONSENT_EXISTS = CAMEL_PLUGIN + "dispatcher.checkConsentExists";
    public static final String ADD_SCAN = CAMEL_PLUGIN + "dispatcher.updateConsent.addScan";
    public static final String VALIDATE_CONSENT = CAMEL_PLUGIN + "dispatcher.validateConsent";
  }

  /**
   * Static class with IDs for PSN module specific workflows
   */
  public static final class PsnWorkflows {
    public static final String GET_HIERARCHICAL_PSNs = CAMEL_PLUGIN + "dispatcher.getHierarchicalPSNs";
    /**
     * Unlike the other PSN IDs, this route name has an extra "project." segment.
     */
    public static final String FILL_REVERSE_HIERARCHICAL_PSN_DTO = CAMEL_PLUGIN + "dispatcher.project.fillReverseHierarchicalPsnDTOs";
    public static final String QUERY_PSN = CAMEL_PLUGIN + "dispatcher.getPsnForSourcePsn";
    public static final String INSERT_PSN_VALUE_PAIRS = CAMEL_PLUGIN + "dispatcher.insertPsnValuePairs";
    public static final String GET_ID_FROM_ID = CAMEL_PLUGIN + "dispatcher.getIdFromId";
  }

  /**
   * Static class with IDs for Complex Workflows
   */
  public static final class ComplexWorkflows {
    public static final String GET_PERSON_BY_PSN = CAMEL_PLUGIN + "dispatcher.getPersonByPsn";
    public static final String CHECK_PERSON_AND_GET_PSN = CAMEL_PLUGIN + "dispatcher.checkPersonAndGetPSN";
    public static final String ADD_PERSON_AND_GET_PSN = CAMEL_PLUGIN + "dispatcher.addPersonAndGetPSN";
  }

  /**
   * Shared by all callers and mutable: it starts empty, nothing in this class adds to it, and
   * because it is not final it can also be replaced.
   */
  public static List<String> requiredProjectEndpoints = new ArrayList<>();

}

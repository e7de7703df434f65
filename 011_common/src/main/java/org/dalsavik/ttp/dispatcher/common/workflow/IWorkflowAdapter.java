package org.dalsavik.ttp.dispatcher.common.workflow;

import java.util.concurrent.Future;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;

/**
 * The two blocking overloads share a name, and the one that runs is chosen by the argument's
 * static type. A DispatcherDto held in an Object variable goes to the Object overload. The async
 * variant returns a Future typed by resultType instead of blocking.
 */
public interface IWorkflowAdapter {

  /**
   * Invokes workflow endpoints and blocks till result arrives.
   * 
   * @param input
   *          parameter for workflow
   * @param workflow
   *          name of workflow
   * @return workflow result
   * @throws DispatcherException
   * @throws TimeoutException
   */
  DispatcherDto invokeWorkflow(DispatcherDto input, String workflow) throws DispatcherException, TimeoutException;

  /**
   * Invokes workflow endpoints and blocks till result arrives.
   * 
   * @param input
   *          parameter for workflow
   * @param workflow
   *          name of workflow
   * @throws DispatcherException
   * @throws TimeoutException
   * @return workflow result
   */
  public Object invokeWorkflow(Object input, String workflow) throws DispatcherException, TimeoutException;

  /**
   * Invokes workflow endpoints and returns result asynchronously.
   * 
   * @param input
   *          parameter for workflow
   * @param workflow
   *          name of workflow
   * @param resultType
   *          type of the workflow result
   * @return workflow result
   * @throws DispatcherException
   * @throws TimeoutException
   */
  public <T> Future<T> invokeWorkflowAsync(Object input, String workflow, Class<T> resultType) throws DispatcherException, TimeoutException;

}

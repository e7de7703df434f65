/*
 * Remote view of the workflow manager, adding nothing to IDispatcherWorkflowManager.
 */
package org.dalsavik.ttp.dispatcher.wfm;

public interface IDispatcherWorkflowManagerRemote extends IDispatcherWorkflowManager{
}

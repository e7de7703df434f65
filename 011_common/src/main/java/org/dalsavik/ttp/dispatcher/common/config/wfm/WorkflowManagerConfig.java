/*
 * Holds one workflow-manager switch, whether ActiveMQ is enabled, which stays false unless set.
 */
package org.dalsavik.ttp.dispatcher.common.config.wfm;

public class WorkflowManagerConfig {

	private boolean enableActiveMQ = false;

	public boolean isEnableActiveMQ() {
		return enableActiveMQ;
	}

	public void setEnableActiveMQ(boolean enableActiveMQ) {
		this.enableActiveMQ = enableActiveMQ;
	}

}

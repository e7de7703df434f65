/*
 * Declares a single boolean permission check over identifier, package name and source server.
 */
package org.dalsavik.ttp.dispatcher.common.services;

public interface ISecurityManager {
	public boolean hasPermission(String identifier, String packageName, String srcServer);
}

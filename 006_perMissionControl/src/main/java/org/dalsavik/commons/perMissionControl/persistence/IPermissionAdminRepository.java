/*
 * Empty interface with no methods, so implementers owe nothing.
 */
package org.dalsavik.commons.perMissionControl.persistence;

public interface IPermissionAdminRepository {


}

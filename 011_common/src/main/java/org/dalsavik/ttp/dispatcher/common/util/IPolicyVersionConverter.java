/*
 * Declares how a version-range string is checked, and how its lower or upper bound, picked by
 * VersionType, is read into a ConsentVersion.
 */
package org.dalsavik.ttp.dispatcher.common.util;

import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.ConsentVersion;

public interface IPolicyVersionConverter {

  public static enum VersionType {
    FROM, TO
  }

  ConsentVersion getVersion(VersionType t, String versionRange) throws ValidationException;

  boolean isValid(String versionRange) throws ValidationException;

}

/*
 * Reads Maven-style version ranges such as "(1.0,1.2]": both methods match the whole string
 * against one pattern, and getVersion builds a ConsentVersion from the chosen bound and its
 * bracket.
 */
package org.dalsavik.ttp.dispatcher.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.ConsentVersion;

public class MavenSyntaxPolicyVersionConverter implements IPolicyVersionConverter {

  /**
   * Either version may be empty, so "[,2.0)" matches and its FROM version is "".
   */
  private final String versionRangeRegex = "^(?<firstBracket>[\\(|\\[]{1})(?<fromVersion>[0-9.]*),{1}(?<toVersion>[0-9.]*)(?<lastBracket>[\\)|\\]]{1})";

  @Override
  public ConsentVersion getVersion(VersionType t, String versionRange) throws ValidationException {
    Pattern pattern = Pattern.compile(this.versionRangeRegex);
    Matcher matcher = pattern.matcher(versionRange);
    // true or exception
    if (matcher.matches()) {
      // FROM uses groups 1 and 2, TO uses groups 4 and 3; for "(1.0,1.2]" FROM gives ("1.0", true)
      // and TO gives ("1.2", false), since the flag is true only for a round bracket.
      String bracket = t.equals(VersionType.FROM) ? matcher.group(1) : matcher.group(4);
      ConsentVersion v = new ConsentVersion(matcher.group(t.equals(VersionType.FROM) ? 2 : 3), bracket.equals("(") || bracket.equals(")"));
      return v;
    } else {
      throw new ValidationException("Given versionRange is not valid, should be e.g. '(1.0,1.2)'");
    }
  }

  @Override
  public boolean isValid(String versionRange) throws ValidationException {
    Pattern pattern = Pattern.compile(this.versionRangeRegex);
    Matcher matcher = pattern.matcher(versionRange);
    return matcher.matches();
  }

}

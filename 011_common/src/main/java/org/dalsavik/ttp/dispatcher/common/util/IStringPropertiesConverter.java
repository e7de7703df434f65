package org.dalsavik.ttp.dispatcher.common.util;

import java.util.Map;

/**
 * Interface to convert between a String and a Map
 */
public interface IStringPropertiesConverter {

  /**
   * Generates the properties from the given string.
   * 
   * @param from
   *          the string to parse
   * @return map of the string
   * @throws IllegalArgumentException
   *           if the string is not valid
   */
  Map<String, String> fromString(String from) throws IllegalArgumentException;

  /**
   * Generates a string representation of the properties map
   * 
   * @param from
   *          the properties
   * @return string representation
   * @throws IllegalArgumentException
   *           if the properties are not valid
   */
  String toString(Map<String, String> from) throws IllegalArgumentException;
}

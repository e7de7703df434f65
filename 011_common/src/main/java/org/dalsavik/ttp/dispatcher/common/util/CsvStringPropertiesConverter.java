/*
 * Converts between a map of string pairs and one delimited string, by default like "a=1;b=2":
 * fromString splits on the pair separator and then on the key-value separator, and toString joins
 * the entries in the map's iteration order.
 */
package org.dalsavik.ttp.dispatcher.common.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CsvStringPropertiesConverter implements IStringPropertiesConverter {

  private String splitRegex = ";";
  private String keyValueRegex = "=";

  public CsvStringPropertiesConverter(String splitChar, String keyValueChar) {
    this.keyValueRegex = keyValueChar;
    this.splitRegex = splitChar;
  }

  public CsvStringPropertiesConverter() {
  }

  @Override
  public Map<String, String> fromString(String from) throws IllegalArgumentException {
    Map<String, String> map = new HashMap<>();
    if (StringUtils.isEmpty(from)) {
      return map;
    }
    // Both separators act as regular expressions here, and trailing empty pieces are dropped, so
    // "a=1;" parses as one pair while "a=" fails below.
    String[] separated = from.split(this.splitRegex);
    String[] keyValues;

    if (separated != null && separated.length != 0) {
      for (String element : separated) {
        keyValues = element.split(this.keyValueRegex);
        if (keyValues != null && keyValues.length >= 2) {
          // Extra pieces are ignored ("a=b=c" maps a to b), and a repeated key keeps its last
          // value.
          map.put(keyValues[0], keyValues[1]);
        } else {
          throw new IllegalArgumentException("could not split key-value-pairs with separator '" + this.keyValueRegex + "'");
        }
      }
    } else {
      // Reached when the input holds only separators, e.g. ";;" splits into no elements.
      throw new IllegalArgumentException("could not split properties with separator '" + this.splitRegex + "'");
    }
    return map;
  }

  @Override
  public String toString(Map<String, String> from) throws IllegalArgumentException {
    StringBuffer buf = new StringBuffer();
    for (Map.Entry<String, String> entry : from.entrySet()) {
      buf.append(entry.getKey());
      buf.append("=");
      buf.append(entry.getValue());
      buf.append(this.splitRegex);
    }
    // Removes the trailing separator. An empty map gives "".
    if (buf.length() != 0) {
      buf.setLength(buf.length() - this.splitRegex.length());
    }
    return buf.toString();
  }
}

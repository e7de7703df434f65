/*
 * Wraps the container list that LanguageResourceAdapter marshals; with field access, the list is
 * written as repeated LanguageResourceItem elements, the same element name LanguageResourceDTO
 * uses.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;

@Deprecated
@XmlAccessorType(XmlAccessType.FIELD)
public class LanguageResourceMapType {
  @XmlElement(name="LanguageResourceItem")
  private List<LanguageResourceContainerDTO> entry;

  
  public LanguageResourceMapType() {
      super();
      // Created empty so the adapter can add entries straight through getEntry without a null
      // check.
      entry = new ArrayList<LanguageResourceContainerDTO>();
  }

  public List<LanguageResourceContainerDTO> getEntry() {
    return entry;
  }

  
  public void setEntry(List<LanguageResourceContainerDTO> entry) {
    this.entry = entry;
  }

}

/*
 * A plain holder for a list of language-resource containers, with no XML annotations of its own.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper;

import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;

@Deprecated
public class LanguageResourceEntryMapType {
    
    /**
     * Starts null; getEntries returns null until setEntries is called.
     */
    private List<LanguageResourceContainerDTO> entries;

    
    public LanguageResourceEntryMapType() {
      super();
    }


    public List<LanguageResourceContainerDTO> getEntries() {
      return entries;
    }

    
    public void setEntries(List<LanguageResourceContainerDTO> entries) {
      this.entries = entries;
    }

    
}

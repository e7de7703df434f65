/*
 * Converts between a LanguageCodeDTO-to-text map and the LanguageResourceMapType wrapper for XML
 * binding. Marshal turns each map entry into a container added to the wrapper's list, and
 * unmarshal reads the containers back into a new HashMap.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;

@Deprecated
public final class LanguageResourceAdapter
        extends
        XmlAdapter<LanguageResourceMapType, Map<LanguageCodeDTO, String>> {

    @Override
    public LanguageResourceMapType marshal(Map<LanguageCodeDTO, String> map)
            throws Exception {
        LanguageResourceMapType languageResourceMapType = new LanguageResourceMapType();
        // Containers follow the map's iteration order; a null map throws NullPointerException
        // here.
        for (Map.Entry<LanguageCodeDTO, String> entry : map.entrySet()) {
            LanguageResourceContainerDTO languageResourceContainerDTO = new LanguageResourceContainerDTO();
            languageResourceContainerDTO.setKey(entry.getKey());
            languageResourceContainerDTO.setValue(entry.getValue());
            languageResourceMapType.getEntry().add(
                    languageResourceContainerDTO);
          }
        return languageResourceMapType;
    }

    @Override
    public Map<LanguageCodeDTO, String> unmarshal(
        LanguageResourceMapType listContainer) throws Exception {
      Map<LanguageCodeDTO, String> hashMap = new HashMap<LanguageCodeDTO, String>();
      // If two containers carry equal keys, the later one wins, so the map can end up smaller than
      // the list.
      for (LanguageResourceContainerDTO myEntryType : listContainer.getEntry())
          hashMap.put(myEntryType.getKey(), myEntryType.getValue());
        return hashMap;
    }


}

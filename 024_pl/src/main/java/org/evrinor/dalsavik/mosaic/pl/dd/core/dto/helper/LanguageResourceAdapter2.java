/*
 * Does the same map-to-container conversion as LanguageResourceAdapter, but binds to a bare
 * ArrayList of containers instead of the LanguageResourceMapType wrapper.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;

@Deprecated
public class LanguageResourceAdapter2
    extends XmlAdapter<ArrayList<LanguageResourceContainerDTO>, Map<LanguageCodeDTO, String>> {

    @Override
    public ArrayList<LanguageResourceContainerDTO> marshal(Map<LanguageCodeDTO, String> map)
            throws Exception {
        ArrayList<LanguageResourceContainerDTO> languageResourceMapType = new ArrayList<LanguageResourceContainerDTO>();
        // Each map entry becomes one new container, in the map's iteration order.
        for (Map.Entry<LanguageCodeDTO, String> entry : map.entrySet()) {
            LanguageResourceContainerDTO languageResourceContainerDTO = new LanguageResourceContainerDTO();
            languageResourceContainerDTO.setKey(entry.getKey());
            languageResourceContainerDTO.setValue(entry.getValue());
            languageResourceMapType.add(languageResourceContainerDTO);
          }
        return languageResourceMapType;
    }

    @Override
    public Map<LanguageCodeDTO, String> unmarshal(
        ArrayList<LanguageResourceContainerDTO> listContainer) throws Exception {
      Map<LanguageCodeDTO, String> hashMap = new HashMap<LanguageCodeDTO, String>();
      // Equal keys collapse, with the later container's text replacing the earlier one; for
      // example, three containers with two distinct keys give a two-entry map.
      for (LanguageResourceContainerDTO myEntryType : listContainer)
          hashMap.put(myEntryType.getKey(), myEntryType.getValue());
        return hashMap;
    }


}

/*
 * Holds the translated texts of one resource as an ordered list of language-code/text containers,
 * written to XML as repeated LanguageResourceItem elements because field access is NONE and only
 * that list is annotated. The map accessors convert between this list and a LanguageCodeDTO-keyed
 * map, and analog compares two resources entry by entry.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class LanguageResourceDTO extends GenericModelDTO implements Serializable {
	private static final long serialVersionUID = 5857568744113889011L;
	// aggregate of LanguageCode

	@XmlElement(name = "LanguageResourceItem")
	private List<LanguageResourceContainerDTO> languageTextList = new ArrayList<LanguageResourceContainerDTO>();

	public LanguageResourceDTO() {
        super();
    }

    public LanguageResourceDTO shallowclone() {
        LanguageResourceDTO clone = new LanguageResourceDTO();
        return clone;
    }

    public LanguageResourceDTO deepclone() {
        LanguageResourceDTO clone = new LanguageResourceDTO();
        // Each entry is deep-cloned and appended in the same order, so the copy shares no
        // container objects with this resource.
        for (LanguageResourceContainerDTO langResContDto : this.languageTextList)
            clone.getLanguageTextList().add(langResContDto.deepclone());
        return clone;
    }

    public LanguageResourceDTO dependentclone() {
        LanguageResourceDTO clone = new LanguageResourceDTO();
        List<LanguageResourceContainerDTO> newLanguageTextList = new ArrayList<LanguageResourceContainerDTO>();
        for (LanguageResourceContainerDTO langResContDto : this.languageTextList)
            newLanguageTextList.add(langResContDto.dependentclone());
        // The fresh clone's own list is emptied and then swapped for the list of dependent clones
        // built above, so the clone ends up holding that new list object.
        clone.getLanguageTextList().clear();
        clone.setLanguageTextList(newLanguageTextList);
        return clone;
    }

    public List<LanguageResourceContainerDTO> getLanguageTextList() {
		return languageTextList;
	}

	public void setLanguageTextList(List<LanguageResourceContainerDTO> languageTextList) {
		this.languageTextList = languageTextList;
	}

	/**
	 * A new map is built on each call, so editing it leaves this resource unchanged; if two
	 * entries carry equal keys, the later one in list order overwrites the earlier.
	 */
	public Map<LanguageCodeDTO, String> getLanguageTextEntities() {
        Map<LanguageCodeDTO, String> map = new HashMap<LanguageCodeDTO, String>();
        for (LanguageResourceContainerDTO lrmet : this.languageTextList)
        	map.put(lrmet.getKey(), lrmet.getValue());
		return map;
	}

	public void setLanguageTextEntities(
			Map<LanguageCodeDTO, String> languageTextEntry) {
		
		// The list is cleared in place, so a list obtained earlier from getLanguageTextList is
		// emptied too; entries are then rebuilt in the map's iteration order.
		this.languageTextList.clear();
		Iterator<Map.Entry<LanguageCodeDTO, String>> itr = languageTextEntry.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<LanguageCodeDTO, String> langCode = itr.next();
			LanguageResourceContainerDTO lre = new LanguageResourceContainerDTO();
			lre.setKey(langCode.getKey());
			lre.setValue(langCode.getValue());
			this.languageTextList.add(lre);
		}

	}

    /**
     * True when the sizes match and every entry here has an analog somewhere in the other list.
     * Matching is not one to one: [A, A] here against [A, B] there gives true, since both A's
     * match the same A.
     */
    public boolean analog(LanguageResourceDTO langResource) {
        if (this.languageTextList.size() == langResource.languageTextList.size()) {
            boolean found;
            for (LanguageResourceContainerDTO lrmet1 : this.languageTextList) {
                found = false;
                for (LanguageResourceContainerDTO lrmet2 : langResource.languageTextList) {
                    found = lrmet1.analog(lrmet2);
                    if (found) break;
                }
                if (!found) return false;
            }
            return true;
        }
        else
            return false;
    }

	@Override
	public String toString() {
		return "LanguageResourceDTO [" + super.toString() + ", languageTextList=" + languageTextList + "]";
	}

	@Override
	public String toShortString() {
		return "LanguageResourceDTO [" + super.toString() + ", languageTextList.size()=" + languageTextList.size() + "]";
	}
}

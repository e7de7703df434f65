/*
 * Models a named code list of a given type together with its items. Because the access type is
 * NONE, JAXB maps only the annotated fields. It offers the same three copy variants as the other
 * DTOs, plus an analog check that compares the type and the items but ignores the name.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class CodeListDTO extends GenericModelDTO implements Serializable {
	private static final long serialVersionUID = -7685074759164545087L;
	
	@XmlAttribute(name="Name")
	private String name;
	
	/**
	 * Defaults to CLOSED for a newly constructed list.
	 */
	@XmlAttribute(name = "Type")
    private CodeListTypeDTO type = CodeListTypeDTO.CLOSED;

	@XmlElement(name="CodeListItem")
	private List<CodeListItemDTO> codeListItemList = new ArrayList<CodeListItemDTO>();
	
	public CodeListDTO() {
		super();
	}

	/**
	 * Copies the name and type, while the clone starts with an empty item list.
	 */
	public CodeListDTO shallowclone(){
		CodeListDTO clone = new CodeListDTO();
		if (this.name != null) {
			clone.setName(new String(this.name));
		}
		clone.setType(this.type);
		return clone;
	}
	
	public CodeListDTO deepclone(){
		CodeListDTO clone = new CodeListDTO();
		if (this.name != null) {
			clone.setName(new String(this.name));
		}
		clone.setType(this.type);
		for (CodeListItemDTO codeListItemDto : this.codeListItemList) {
			clone.getCodeListItemList().add(codeListItemDto.deepclone());
		}
		return clone;
	}

	/**
	 * Works in place on this list. The new item list is filled from the old one before the old one
	 * is cleared, because clearing first would leave nothing to clone.
	 */
	public CodeListDTO dependentclone(){
		// only ref's are clone no other containers.
		//  -> clone, change ref
		CodeListDTO clone = this;
		List<CodeListItemDTO> newCodeListItemList = new ArrayList<CodeListItemDTO>();
		for (CodeListItemDTO codeListItemDto : this.codeListItemList) {
			newCodeListItemList.add(codeListItemDto.dependentclone());
		}
		clone.getCodeListItemList().clear();
		clone.setCodeListItemList(newCodeListItemList);
		return clone;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CodeListTypeDTO getType() {
		return type;
	}

	public void setType(CodeListTypeDTO type) {
		this.type = type;
	}

	public List<CodeListItemDTO> getCodeListItemList() {
		return codeListItemList;
	}

	public void setCodeListItemList(List<CodeListItemDTO> codeListItemList) {
		this.codeListItemList = codeListItemList;
	}
	
	/**
	 * The name is not compared, and matching is not one-to-one: each item here only needs some
	 * analog item in the other list. So with equal types and sizes, the lists [a, a] and [a, b]
	 * count as analog.
	 */
	public boolean analog(CodeListDTO codeList){
		if(this.getType() == codeList.getType()){
			if(codeListItemList.size() == codeList.codeListItemList.size()){
				boolean found;
				for (CodeListItemDTO clc1 : codeListItemList) {
					found = false;
					for (CodeListItemDTO clc2 : codeList.codeListItemList) {
						if(found = clc1.analog(clc2)){
							break;		
						}
					}
					if(found == false) return false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public String toString() {
		return "CodeListDTO [" + super.toString() + ", name=" + name + ", type=" + type + ", codeListItemList=" + codeListItemList + "]";
	}

	public String toShortString() {
		return "CodeListDTO [" + super.toString() + ", name=" + name + ", type=" + type + ", codeListItemList.size()=" + codeListItemList.size() + "]";
	}

}

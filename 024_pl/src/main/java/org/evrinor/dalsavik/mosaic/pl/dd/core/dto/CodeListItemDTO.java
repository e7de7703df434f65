/*
 * Represents one entry of a code list: a coded value, a rank and an ID reference to the language
 * resource that decodes it, all written as XML attributes. Unlike the other DTOs shown, it does
 * not extend GenericModelDTO. Its copy methods differ only in how they treat the decode reference.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.FIELD)
public class CodeListItemDTO implements Serializable {
	private static final long serialVersionUID = -5032728003513011912L;

	@XmlAttribute(name = "CodedValue")
    private String codedValue;

    /**
     * Written as the ID of the referenced language resource rather than its content.
     */
    @XmlAttribute(name = "DecodeLanguageResourceRef")
    @XmlIDREF
   	private LanguageResourceDTO decode;

    @XmlAttribute(name = "Rank")
    private Long rank;

	public CodeListItemDTO() {
		super();
	}

	/**
	 * Leaves decode null and copies only the coded value and rank.
	 */
	public CodeListItemDTO shallowclone(){
		CodeListItemDTO clone = new CodeListItemDTO();
		if (this.codedValue != null) {
			clone.setCodedValue(new String(this.codedValue));
		}
		if (this.rank != null) {
			clone.setRank(new Long(this.rank));
		}
		return clone;
	}
	
	public CodeListItemDTO deepclone(){
		CodeListItemDTO clone = new CodeListItemDTO();
		if (this.codedValue != null) {
			clone.setCodedValue(new String(this.codedValue));
		}
		if (this.rank != null) {
			clone.setRank(new Long(this.rank));
		}
		if (this.decode != null) {
			clone.setDecode(this.decode.deepclone());
		}
		return clone;
	}
	
	/**
	 * Unlike the other dependent clones here, this one builds a new item, and only the decode
	 * reference goes through LanguageResourceDTO.dependentclone.
	 */
	public CodeListItemDTO dependentclone(){
		CodeListItemDTO clone = new CodeListItemDTO();
		if (this.codedValue != null) {
			clone.setCodedValue(new String(this.codedValue));
		}
		if (this.rank != null) {
			clone.setRank(new Long(this.rank));
		}
		if (this.decode != null) {
			clone.setDecode(this.decode.dependentclone());
		}
		return clone;
	}
	
	public String getCodedValue() {
		return codedValue;
	}

	public void setCodedValue(String codedValue) {
		this.codedValue = codedValue;
	}

	public LanguageResourceDTO getDecode() {
		return decode;
	}

	public void setDecode(LanguageResourceDTO decode) {
		this.decode = decode;
	}

	public Long getRank() {
		return rank;
	}

	public void setRank(Long rank) {
		this.rank = rank;
	}

	/**
	 * Two items are analog when their coded values and ranks compare equal and their decode
	 * resources are analog in turn. For example, with coded value "A" and rank 1 on both sides,
	 * the result depends only on the decode check.
	 */
	public boolean analog(CodeListItemDTO codeListItem){
		return this.codedValue.compareTo(codeListItem.codedValue)==0
				&& this.rank.compareTo(codeListItem.rank)==0
				&& this.decode.analog(codeListItem.decode);
	}

	public String toString() {
		return "CodeListItemDTO [codedValue=" + codedValue + ", decode=" + decode + ", rank=" + rank + "]";
	}
}

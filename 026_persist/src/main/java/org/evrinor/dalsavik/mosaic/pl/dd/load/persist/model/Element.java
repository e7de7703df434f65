/*
 * JPA entity for a node of the dictionary tree. It holds a name, an order number and a public
 * reference ID, plus links to its type, an optional shared code list, its own texts and its own
 * attributes. The parent link is the owning side of the tree, and the child list is its inverse.
 * setParentElement keeps both sides in memory together. The named queries find an element by name
 * under a given parent or under no parent, or by public reference ID.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A node of the data dictionary tree. Its name is unique below one parent; the path of names from
 * a root element addresses it.
 */
@NamedQueries(value = {
		@NamedQuery(name = "Element.findByRootParent", query = "SELECT e FROM Element e WHERE e.parentElement IS NULL AND e.name = :name"),
		@NamedQuery(name = "Element.findByGivenParent", query = "SELECT e FROM Element e WHERE e.parentElement = :pid AND e.name = :name"),
		@NamedQuery(name = "Element.findByPublicDDRefID", query = "SELECT e FROM Element e WHERE e.publicDDReferenceID = :pubddrefid") })
@Entity
@Table(name = "element")
public class Element extends GenericModel implements Serializable {
	private static final long serialVersionUID = 6198243005473461893L;

	// Required in the schema; the workaround setter decides what an empty string becomes before it
	// is stored.
	@Column(name = "name", nullable = false)
	private String name;

	// Position among siblings. It is not kept unique by this class.
	@Column(name = "order_id")
	private Long orderId;

	// Looked up by Element.findByPublicDDRefID. The column has no unique constraint, so that query
	// can return more than one row.
	@Column(name = "public_dd_ref_id")
	private String publicDDReferenceID;

	// Shared type. Nothing cascades to it, so it must be saved before the element.
	@ManyToOne
	@JoinColumn(name = "fk_element_type_id")
	private ElementType elementType;

	// Code lists are shared between elements.
	@ManyToOne
	@JoinColumn(name = "fk_code_list_id")
	private CodeList codeList;

	// Owned texts, saved and deleted with the element. Replacing them deletes the old row.
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_language_resource_id", unique = true)
	private LanguageResource languageResource;

	// Attributes are only stored with their element.
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_element_id")
	private List<Attribute> attributeList = new ArrayList<Attribute>();

	// Owning side of the tree: only this field writes fk_parent_element_id. A null value makes the
	// element a root, which findByRootParent finds.
	@ManyToOne
	@JoinColumn(name = "fk_parent_element_id")
	private Element parentElement;

	// Inverse side. Adding to this list alone changes nothing in the database. Nothing cascades to
	// children, so deleting a parent leaves them in place.
	@OneToMany(mappedBy = "parentElement")
	private List<Element> childElementList = new ArrayList<Element>();

	public String getName() {
		return super.getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name) {
		this.name = super.setWorkaroundOracleEmptyStringAsNull(name);
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getPublicDDReferenceID() {
		return super.getWorkaroundOracleEmptyStringAsNull(publicDDReferenceID);
	}

	public void setPublicDDReferenceID(String publicDDReferenceID) {
		this.publicDDReferenceID = super.setWorkaroundOracleEmptyStringAsNull(publicDDReferenceID);
	}

	public ElementType getElementType() {
		return elementType;
	}

	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
	}

	public CodeList getCodeList() {
		return codeList;
	}

	public void setCodeList(CodeList codeList) {
		this.codeList = codeList;
	}

	public LanguageResource getLanguageResource() {
		return languageResource;
	}

	public void setLanguageResource(LanguageResource languageResource) {
		this.languageResource = languageResource;
	}

	public List<Attribute> getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(List<Attribute> attributeList) {
		this.attributeList = attributeList;
	}

	public Element getParentElement() {
		return parentElement;
	}

	// Keeps the child lists of the old and the new parent in step.
	public void setParentElement(Element parentElement) {
		// Without this check, setting the same parent again would remove the element and append it
		// at the end of the list, changing its position.
		if (this.parentElement == parentElement)
			return;
		// Detaches from the old parent first, so the element never appears in two child lists.
		if (this.parentElement != null)
			this.parentElement.getChildElementList().remove(this);
		if (parentElement != null)
			parentElement.getChildElementList().add(this);
		// Assigned last, after both lists are updated. Passing null detaches the element and makes
		// it a root.
		this.parentElement = parentElement;
	}

	public List<Element> getChildElementList() {
		return childElementList;
	}

	// Replaces the list as given, without changing the parentElement of any child in it.
	public void setChildElementList(List<Element> childElementList) {
		this.childElementList = childElementList;
	}

	@Override
	public String toString() {
		// Leaves out parent and children, so printing never walks the tree; the type is printed
		// through its own toString.
		return "Element [name=" + super.getWorkaroundOracleEmptyStringAsNull(name) + ", orderId=" + orderId + ", publicDDReferenceID="
				+ super.getWorkaroundOracleEmptyStringAsNull(publicDDReferenceID) + ", elementType=" + elementType + "]";
	}
}

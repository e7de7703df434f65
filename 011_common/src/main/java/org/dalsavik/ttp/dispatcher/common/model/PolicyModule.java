/*
 * A consent module holding its key, the signer's status, display settings, its place in the module
 * tree and its policies. The tree link is the parent key plus an order number. Name, version and
 * domain are read through the key, so they need setKey to have been called first. clone builds a
 * new module field by field, giving a copy whose two lists can be changed without touching this
 * one.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A module of a consent: its policies and the status the signer gave the module. Name, version and
 * domain come from the key.
 */
public class PolicyModule extends PropertyModel implements Cloneable {

	private static final long serialVersionUID = -6720618880520051914L;
	private PolicyModuleKey key;
	/**
	 * The status starts as NOT_ASKED, not null. defaultConsentStatus has no default and stays null
	 * until it is set.
	 */
	private Policy.PolicyStatus status = Policy.PolicyStatus.NOT_ASKED;
	private Policy.PolicyStatus defaultConsentStatus;
	/**
	 * Both lists start empty. The getters hand out the live list, so callers add to it in place.
	 * The setters replace the list reference outright.
	 */
	private List<Policy.PolicyStatus> displayCheckboxes = new ArrayList<Policy.PolicyStatus>();
	/**
	 * The parent is held as a key, not a module object. Finding the parent module therefore takes
	 * a lookup by PolicyModuleKey, for example in a map keyed like ConsentTemplateStructure's
	 * children.
	 */
	private PolicyModuleKey parent;
	private int orderNumber;
	private boolean mandatory;
	private String comment;
	private String text;
	private String title;
	private List<Policy> policies = new ArrayList<Policy>();

	public PolicyModuleKey getKey() {
		return key;
	}

	public void setKey(PolicyModuleKey key) {
		this.key = key;
	}

	/**
	 * Delegates to the key, so a module without a key throws NullPointerException here, and
	 * likewise in getVersion and getDomainName.
	 */
	public String getName() {
		return key.getName();
	}

	public String getVersion() {
		return key.getVersion();
	}

	public String getDomainName() {
		return key.getDomainName();
	}

	public Policy.PolicyStatus getStatus() {
		return status;
	}

	public void setStatus(Policy.PolicyStatus status) {
		this.status = status;
	}

	public Policy.PolicyStatus getDefaultConsentStatus() {
		return defaultConsentStatus;
	}

	public void setDefaultConsentStatus(Policy.PolicyStatus defaultConsentStatus) {
		this.defaultConsentStatus = defaultConsentStatus;
	}

	public List<Policy.PolicyStatus> getDisplayCheckboxes() {
		return displayCheckboxes;
	}

	public void setDisplayCheckboxes(List<Policy.PolicyStatus> displayCheckboxes) {
		this.displayCheckboxes = displayCheckboxes;
	}

	public PolicyModuleKey getParent() {
		return parent;
	}

	public void setParent(PolicyModuleKey parent) {
		this.parent = parent;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Policy> getPolicies() {
		return policies;
	}

	public void setPolicies(List<Policy> policies) {
		this.policies = policies;
	}

	/**
	 * The key is immutable and shared; the lists are copied, their policies shared.
	 */
	@Override
	public Object clone() {
		PolicyModule m = new PolicyModule();
		m.setKey(key);
		m.setStatus(status);
		m.setDefaultConsentStatus(defaultConsentStatus);
		m.setDisplayCheckboxes(new ArrayList<Policy.PolicyStatus>(displayCheckboxes));
		m.setParent(parent);
		m.setOrderNumber(orderNumber);
		m.setMandatory(mandatory);
		m.setComment(comment);
		m.setText(text);
		m.setTitle(title);
		m.setPolicies(new ArrayList<Policy>(policies));
		// Strings are immutable, so the properties string needs no copy. The converter instance,
		// however, is the same object in both modules.
		m.setProperties(getProperties());
		m.setPropConverter(getPropConverter());
		return m;
	}
}

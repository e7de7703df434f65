package org.dalsavik.ttp.dispatcher.common.model.dto;

/**
 * Where a PSN step takes its domain from: the step's own domain, the domain whose prefix the value
 * carries, or a domain created from a template.
 */
public enum DomainValue {
	PREDEFINED, FROM_PSN_PREFIX, FROM_TEMPLATE
}

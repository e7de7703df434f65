package org.dalsavik.ttp.dispatcher.common.model.dto;

/**
 * What a PSN step does: look up the pseudonym, look it up or create it, or resolve a pseudonym to
 * its original value.
 */
public enum PsnAction {
	GET, GET_OR_GENERATE, RESOLVE
}

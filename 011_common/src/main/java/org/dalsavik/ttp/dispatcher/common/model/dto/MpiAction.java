/*
 * The patient index operations an MpiDTO can request; MpiDTO defaults to CREATE_PERSON.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

public enum MpiAction {
	CREATE_PERSON, CHECK_PERSON, QUERY_BY_MPIID, QUERY_BY_DEMOGRAPHIC_DATA
}

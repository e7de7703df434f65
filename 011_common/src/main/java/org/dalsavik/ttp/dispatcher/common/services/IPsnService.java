package org.dalsavik.ttp.dispatcher.common.services;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;

/**
 * Every getPSN variant may create a new entry when the search finds none, so a call is never
 * read-only. The three-argument form expects the PSN mapping to exist already. The SequencePsnDTO
 * form declares no ValidationException.
 */
public interface IPsnService {

	/** Searches the local PSN based on a value, automatically creates a new PSN-Entry with a new PSN if local PSN search failed
	 * @param value the local domain key
	 * @param domain the local domain
	 * @param policy the <b>policy domain</b> (the packet source id of the requesting cs, e.g: A.CS1,A.CS2,B.CS1)!!!
	 * @param version the <b>policy version</b>
	 * @return the valid
	 * @throws TimeoutException
	 * @throws DispatcherException */
	public String getPSN(String value, String domain, String policy, String version) throws DispatcherException, TimeoutException, ValidationException;

	/** Searches for a PSN-Entry. Automatically creates a new PSN-Entry with a new PSN if search failed, but psn mapping should already exist in the PSN
	 * @param value the local domain key
	 * @param domain the local domain
	 * @param policy the <b>policy domain</b> (the packet source id of the requesting cs, e.g: A.CS1,A.CS2,B.CS1)!!!
	 * @return the valid
	 * @throws TimeoutException
	 * @throws DispatcherException */
	public String getPSN(String value, String domain, String policy) throws DispatcherException, TimeoutException, ValidationException;

	/** Searches the local PSN based on a value, automatically creates a new PSN-Entry with a new PSN if local PSN search failed
	 * @TODO: extend with timeout and attributes -> sequence dto
	 * @param sequence the complete sequence
	 * @return the valid
	 * @throws TimeoutException
	 * @throws DispatcherException */
	public String getPSN(SequencePsnDTO sequence) throws DispatcherException, TimeoutException;
}

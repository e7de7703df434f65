package org.dalsavik.ttp.dispatcher.common.services;

import java.util.List;

import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.ConsentQueryEvent;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;

/** maps consent query events to consent query templates
 * @deprecated */
@Deprecated
public interface IConsentEventMappingService {

	/** get consent query <b>templates</b> for the given domain. <b>NO IC are asked in dispatcher!!!</b>
	 * @param domain the requesting domain
	 * @param event type of event that occurs
	 * @return a list with transaction data, if event is known or the default data
	 * @throws ValueNotFoundException if the queue has no entries or no default queue configuration was found 
	 * @throws IllegalArgumentException if domain or event is empty or null*/
	public List<PolicyQuery> getQueries(String domain, String event) throws IllegalArgumentException, ValueNotFoundException;
	
	/** get consent query <b>templates</b> for the given domain. <b>NO IC are asked in dispatcher!!!</b>
	 * @param event the incoming ConsentQueryEvent, containing domain, event
	 * @return a list with transaction data, if event is known or the default data
	 * @throws ValueNotFoundException if the queue has no entries or no default queue configuration was found
	 * @throws IllegalArgumentException if domain or event is empty or null*/
	public List<PolicyQuery> getQueries(ConsentQueryEvent event) throws IllegalArgumentException, ValueNotFoundException;
}

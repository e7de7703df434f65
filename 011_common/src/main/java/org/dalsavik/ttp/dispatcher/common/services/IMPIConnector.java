package org.dalsavik.ttp.dispatcher.common.services;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.IdentifierDomain;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;

/** general interface for connecting to the MPI core */
public interface IMPIConnector {

	/** Updates a person entry in MPI. Will create an new person if name does not exist, otherwise update is done. See also MPI core for more
	 * details
	 * 
	 * @param dto the dto that contains the data */
	public MpiDTO updatePerson(MpiDTO dto) throws DispatcherException;

	/** Ask MPI for an SPN. The MPI will return null for the SPN, if the person does not exist<br>
	 * 
	 * The identifiers are the local identifiers in a domain, e.g. the PID in a CRM.<br>
	 * 
	 * If the person does not exist in the MPI than the person will be created with a new SPN.
	 * 
	 * @return answer from the mpi */
	public MpiDTO requestMPI(MpiDTO dto) throws DispatcherException;

	/** check the existance of a person in the MPI. The <b>identifiers are the MPI identifiers to other domain</b>, or the local MPI identifier.<br>
	 * 
	 * MPI identifiers have the identifier domain MPI_IDENTIFIER_DOMAIN<br>
	 * 
	 * As soon as an id is found the check for existance in the MPI is over<br>
	 * 
	 * 
	 * @return answer from the mpi */
	public MpiDTO checkMPI(MpiDTO dto) throws DispatcherException;

	/**
	 * TODO: Does it really query SPN? Asks the MPI for an Person object
	 * of the given local identifier in the given domain id
	 * */
	public Person queryPersonByLocalIdentfier(String local_id, IdentifierDomain id_domain) throws DispatcherException;

	/**
	 * Deprecated. findPersonMpiDtoByMPIID takes the same SPN id and returns an MpiDTO with all
	 * identifiers of the person instead of a Person.
	 */
	@Deprecated
	/** Asks the MPI for a Person by the SPN id
	 * 
	 * @param spnId
	 * @return
	 * @throws DispatcherException */
	public Person findPersonByMPIID(String spnId) throws DispatcherException;

	/** Asks the MPI for a Person by the SPN id returns all identifiers of this person. The identifier domain of the SPN identifier is MPI identifier domain MPI_IDENTIFIER_DOMAIN from ($DISPA$/conf/dispatcher.properties)
	 * 
	 * @return answer from MPI*/
	public MpiDTO findPersonMpiDtoByMPIID(String spnId) throws DispatcherException;
}

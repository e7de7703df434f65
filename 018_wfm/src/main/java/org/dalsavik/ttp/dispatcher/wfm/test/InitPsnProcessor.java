package org.dalsavik.ttp.dispatcher.wfm.test;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;

/**
 * Sets the start value of the hierarchical PSN to the MPI id of the person.
 */
public class InitPsnProcessor implements Processor {

	/**
	 * Must run after the MPI step: the person's MPI id is read with no null checks, so a missing
	 * MPI DTO, person or id throws and stops the route.
	 */
	@Override
	public void process(Exchange exchange) throws Exception {
		
		DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();
		MpiDTO mpi = (MpiDTO) dto.getDTOGeneric(DispatcherDto.DtoType.MPI);
		HierarchicalPsnDTO psn = (HierarchicalPsnDTO) dto.getDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN);
		psn.setStartValue(mpi.getPerson().getMpiid().getValue());
		
	}

}

/*
 * Declares the JAX-WS web service contract for storing, removing and querying observation
 * containers, with every operation exposed as a web method that can fail with DSAException.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

@WebService
public interface DSAInterface
{
    /**
     * The result is a DSAPersistCategory, either persist or already_persist.
     */
    @WebMethod
    DSAPersistCategory persistObservationContainer(@WebParam(name = "obsCont")ObservationContainerDTO obsCont) throws DSAException;

    @WebMethod
    DSAPersistCategory persistObservationContainerList(@WebParam(name = "obsContList")ObservationContainerListDTO obsContList) throws DSAException;
    
    @WebMethod
    void removeObservationContainerList(@WebParam(name = "obsContList")ObservationContainerListDTO obsContList) throws DSAException;
    
    /**
     * The WebParam name obsCont, not the Java name obsCon, is what appears in the service
     * description.
     */
    @WebMethod
    ObservationContainerListDTO getObservationContainerList(@WebParam(name = "obsCont")ObservationContainerDTO obsCon) throws DSAException; 
        
    @WebMethod
    ObservationContainerListDTO getObservationList(@WebParam(name = "obsContList")ObservationContainerListDTO list) throws DSAException; 
    
    /**
     * The date is passed as a plain string, so any format check falls to the implementation.
     */
    @WebMethod
    List<ObservationContainerDTO> getObservationContainerListByDatetime(@WebParam(name = "date")String dateInIso)throws DSAException;
}

/*
 * Stands in for the data warehouse behind the DSA interface without storing anything: persist
 * calls report persist, removal does nothing, and reads return new empty results. It holds no
 * state, so calls work in any order.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import java.util.ArrayList;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

/**
 * Ein simpler Client für das Dummy-DWH zum Test der Schnittstelle zum
 * Darreichungssegment zur Datenübergabe zum DWH
 *
 */
public class DWHClientDummy implements DSAInterface {

    /**
     * Schnittstellenmethoden
     */
    @Override
    public DSAPersistCategory persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
        // The container is never read, so even null yields persist.
        return DSAPersistCategory.persist;
    }

    @Override
    public DSAPersistCategory persistObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
        // The list is ignored likewise, so callers always see success.
        return DSAPersistCategory.persist;
    }

    @Override
    public void removeObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
        // keine DB, daher wird gar nichts entfernt
    }

    @Override
    public ObservationContainerListDTO getObservationContainerList(ObservationContainerDTO obsCont) throws DSAException {
        // A new empty list each call, as nothing is ever stored.
        return new ObservationContainerListDTO();
    }

    @Override
    public ObservationContainerListDTO getObservationList(ObservationContainerListDTO obsContList) throws DSAException {
        return new ObservationContainerListDTO();
    }

    @Override
    public List<ObservationContainerDTO> getObservationContainerListByDatetime(String date) throws DSAException {
        // The date is never parsed; any string, even null, gives an empty mutable list.
        return new ArrayList<>();
    }
}

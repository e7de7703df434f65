/*
 * Loads DWHClientDummy by class name through its no-argument constructor and checks that it
 * accepts a one-container list as persist. Removal is expected to succeed, while the list lookup
 * and the datetime query both return no containers.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.junit.jupiter.api.Test;

public class DWHClientDummyTest
{
    @Test
    public void acceptsAndKeepsNothing() throws Exception
    {
	// Only the DSAInterface type is referenced at compile time; the class itself is found by name.
	DSAInterface dummy = (DSAInterface) Class.forName("org.evrinor.dalsavik.mosaic.pl.dsa.load.service.DWHClientDummy").getDeclaredConstructor().newInstance();
	ObservationContainerListDTO list = new ObservationContainerListDTO();
	list.add(new ObservationContainerDTO());
	assertEquals(DSAPersistCategory.persist, dummy.persistObservationContainerList(list));
	dummy.removeObservationContainerList(list);
	assertTrue(dummy.getObservationList(list).getObservationContainers().isEmpty());
	assertTrue(dummy.getObservationContainerListByDatetime("2000-01-01 00:00:00").isEmpty());
    }
}

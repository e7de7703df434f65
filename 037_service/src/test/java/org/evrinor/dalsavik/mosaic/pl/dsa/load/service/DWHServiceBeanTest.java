/*
 * Publishes a DWHServiceBean backed by the R2Core database on a fixed local port and drives it
 * through DWHClientWeb. A stored sample reports persist, its serial reads back as SN-1, and the
 * datetime query finds its case. A sample without the hb DD reference fails with
 * MISSING_DDREF_IN_DTO across the web service. The finally block stops the endpoint even when an
 * assertion fails, which frees the port.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.URL;
import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.run;
import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.sample;
import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.storedValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.ws.Endpoint;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAErrorCode;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.junit.jupiter.api.Test;

public class DWHServiceBeanTest
{
    @Test
    public void clientStoresThroughService() throws Exception
    {
	// The port is fixed, so publishing fails if another process holds it.
	String address = "http://127.0.0.1:18091/dwh";
	Endpoint endpoint = Endpoint.publish(address, new DWHServiceBean(URL));
	try {
	    DWHClientWeb client = new DWHClientWeb(new String[] { address + "?wsdl" });
	    String run = run();
	    ObservationContainerListDTO list = sample(run);
	    assertEquals(DSAPersistCategory.persist, client.persistObservationContainerList(list));
	    assertEquals("SN-1", storedValue(client, list, "serial"));
	    assertTrue(client.getObservationContainerListByDatetime("2000-01-01 00:00:00").stream()
		    .anyMatch(c -> c.getObservation().getCaseId().equals("case-" + run)));

	    // an error of the store arrives as DSAException
	    DSAException e = assertThrows(DSAException.class,
		    () -> client.persistObservationContainerList(sample(run(), "<publicDDReferenceID>lab.hb.RUN</publicDDReferenceID>", "")));
	    // The failing message used its own run id, so it leaves list untouched; list is then
	    // removed.
	    assertEquals(DSAErrorCode.MISSING_DDREF_IN_DTO, e.getFaultInfo().getCode());
	    client.removeObservationContainerList(list);
	} finally {
	    endpoint.stop();
	}
    }
}

/*
 * Builds DSAClientNative from the R2Core class name and the JDBC URL, as the loader does, then
 * stores a sample list, expecting persist. It reads hb back as 13.5 and then removes the list. It
 * needs the MariaDB database that R2CoreTest.URL names.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.URL;
import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.run;
import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.sample;
import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.storedValue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.junit.jupiter.api.Test;

public class DSAClientNativeTest
{
    @Test
    public void storesThroughR2Core() throws Exception
    {
	// as the loader builds it: classname, then the parameters
	DSAClientNative client = new DSAClientNative("org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core", URL);
	// run() gives a fresh id, so rows of earlier runs don't clash.
	ObservationContainerListDTO list = sample(run());
	assertEquals(DSAPersistCategory.persist, client.persistObservationContainerList(list));
	assertEquals("13.5", storedValue(client, list, "hb"));
	client.removeObservationContainerList(list);
    }
}

/*
 * Stores two observations with R2Core and checks that RunExporter writes each one back as its own
 * XML file. A timer fires once and calls findByDatetime with a timestamp taken shortly before the
 * stores. The exported files are named by raw data identifier and parsed back to check their
 * observation ids and values.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.XmlToDto;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunExporter with R2Core: every observation stored since methodParam is written as one XML file.
 */
public class RunExporterTest {

	@Test
	public void exportR2Core(@TempDir Path dir) throws Exception {
		String run = R2CoreTest.run();
		// One second before the stores, so both observations fall after it.
		Timestamp since = new Timestamp(System.currentTimeMillis() - 1000);
		R2Core core = new R2Core(R2CoreTest.URL);
		core.persistObservationContainerList(R2CoreTest.sample(run));
		// The second sample is changed to obs-2, lab-RUN-b and the value 14.1, so it stores a
		// separate observation with its own raw data identifier.
		core.persistObservationContainerList(R2CoreTest.sample(run, "obs-1", "obs-2", "lab-RUN", "lab-RUN-b", "13.5", "14.1"));

		Path props = dir.resolve("exporter.properties");
		// repeatCount=1 makes the export run once; the timestamp's text form is passed as the
		// method parameter.
		Files.writeString(props, String.join("\n", "exception.enabled=", "exception.default.to=file:" + dir + "/err", "exporter.enabled=r2",
				"exporter.r2.assembly=timer:export?repeatCount=1&methodName=findByDatetime&methodParam=" + since,
				"exporter.r2.classname=org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core", "exporter.r2.parameter.1=" + R2CoreTest.URL,
				"exporter.r2.to=file:" + dir + "/out"));

		// The files read below must exist once this returns.
		RunExporter.main(props.toString(), "-di", "3");

		// one file per observation, named by its raw-data identifier
		String first = Files.readString(dir.resolve("out/lab-" + run));
		// The second file is named by the second identifier.
		String second = Files.readString(dir.resolve("out/lab-" + run + "-b"));
		assertEquals("obs-1", XmlToDto.convert(first).getObservationContainers().get(0).getObservation().getObservationId());
		assertEquals("obs-2", XmlToDto.convert(second).getObservationContainers().get(0).getObservation().getObservationId());
		// The stored value comes back in the exported XML of the matching file.
		assertTrue(first.contains("<Value>13.5</Value>"));
		assertTrue(second.contains("<Value>14.1</Value>"));
	}
}

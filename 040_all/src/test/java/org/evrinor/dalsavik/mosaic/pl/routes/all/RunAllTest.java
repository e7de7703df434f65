/*
 * Runs the whole RunAll chain in one process and checks its results. A semicolon CSV, an
 * observation XML and a plain text file are written to an inbox, and a properties file wires
 * dispatcher, transformer, enhancer and loader through directories: in, then transformer,
 * enhancer, loader and finally out. The test then checks which files reach out and which rows the
 * loader wrote to the database. The run tag from R2CoreTest.run() is put into file names and case
 * ids, so the counts select only this run's rows.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.all;

import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunAll: the dispatcher splits a CSV file into rows for the transformer, sends an observation XML
 * file to the loader and an unmatched file to its error target; transformer, enhancer
 * (DDClientDummy) and loader (R2Core on the MariaDB database dsa) run in the same process.
 */
public class RunAllTest {

	@Test
	public void dispatchTransformEnhanceLoad(@TempDir Path dir) throws Exception {
		// The tag is used in every name and id below, so rows left in the shared database by
		// earlier runs do not match the counts.
		String run = R2CoreTest.run();
		Path in = Files.createDirectories(dir.resolve("in"));
		// A header and two rows; the dispatcher's csv split turns them into the parts
		// scale-<run>.1.csv and scale-<run>.2.csv.
		Files.writeString(in.resolve("scale-" + run + ".csv"), "case;observation;person;timestamp;weight\ncsv-" + run + "-1;obs-1;C-" + run
				+ ";2020-01-01T10:00:00;72.5\ncsv-" + run + "-2;obs-1;C-" + run + ";2020-01-02T10:00:00;73\n");
		// without the comment: the dispatcher's xml check wants the root element right after the prolog
		Files.writeString(in.resolve("lab.xml"), new String(R2CoreTest.class.getResourceAsStream("/observation.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("RUN", run).replaceAll("<!--.*-->", ""));
		// Neither the csv extension check nor the xpath expression matches this file, so it goes
		// to the dispatcher's error target.
		Files.writeString(in.resolve("note.txt"), "neither CSV nor an observation");
		Path props = dir.resolve("all.properties");
		// exception.enabled is empty, so only the default exception target err applies. The
		// transformer's source parameter names the CSV's base name. Only the dispatcher sends the
		// XML straight to the loader; the CSV parts pass through transformer and enhancer first.
		Files.writeString(props, String.join("\n", "exception.enabled=", "exception.default.to=file:" + dir + "/err",
				"dispatcher.enabled=d", "dispatcher.d.assembly=file:" + in, "dispatcher.d.error=file:" + dir + "/unmatched", "dispatcher.d.mapping=csv,obs",
				"dispatcher.d.csv.expression=simple:${file:ext} == 'csv'", "dispatcher.d.csv.split=csv", "dispatcher.d.csv.split.count=true",
				"dispatcher.d.csv.to=file:" + dir + "/transformer", "dispatcher.d.obs.expression=xpath:/observationContainerListDTO",
				"dispatcher.d.obs.to=file:" + dir + "/loader",
				"transformer.enabled=csv", "transformer.csv.assembly=file:" + dir + "/transformer", "transformer.csv.to=file:" + dir + "/enhancer",
				"transformer.csv.classname=org.evrinor.dalsavik.mosaic.pl.dsa.extrans.transformer.CsvTransformer",
				"transformer.csv.parameter.1=source=scale-" + run, "transformer.csv.parameter.2=pattern.station=S1",
				"enhancer.enabled=dummy", "enhancer.dummy.assembly=file:" + dir + "/enhancer", "enhancer.dummy.to=file:" + dir + "/loader",
				"enhancer.dummy.classname=org.evrinor.dalsavik.mosaic.pl.dd.service.DDClientDummy",
				"loader.enabled=r2", "loader.r2.assembly=file:" + dir + "/loader", "loader.r2.to=file:" + dir + "/out",
				"loader.r2.classname=org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core", "loader.r2.parameter.1=" + R2CoreTest.URL));

		// The files and rows checked below must be written before this call returns.
		RunAll.main(props.toString(), "-di", "5");

		try (Stream<Path> out = Files.list(dir.resolve("out"))) {
			// The loader moves each file it handled to out, under the name the dispatcher gave it;
			// there is no part 0, since the header-only part is dropped.
			assertEquals(List.of("lab.xml", "scale-" + run + ".1.csv", "scale-" + run + ".2.csv"), out.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()));
		}
		// The case id comes from the first CSV column of the second row.
		assertEquals(1, count("select count(*) from observation where case_id = ?", "csv-" + run + "-2"));
		// The raw data of the first part is stored under its file name with the suffix ":2".
		assertEquals(1, count("select count(*) from raw_data where identifier = ?", "scale-" + run + ".1.csv:2"));
		// The observation XML's own case, with RUN replaced by the tag, is stored as well.
		assertEquals(1, count("select count(*) from observation where case_id = ?", "case-" + run));
		// The unmatched file is moved under its own name.
		assertEquals(List.of("note.txt"), Files.list(dir.resolve("unmatched")).map(p -> p.getFileName().toString()).collect(Collectors.toList()));
	}
}

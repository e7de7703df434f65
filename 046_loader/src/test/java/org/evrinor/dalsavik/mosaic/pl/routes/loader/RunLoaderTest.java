/*
 * Runs RunLoader end to end against the database of R2CoreTest. Three XML files go into one input
 * folder: one that stores, one that R2Core refuses, and one that cannot be unmarshalled. A
 * properties file defines a single loader route r2 and one exception block, and main runs them.
 * The assertions then check which folder each file lands in and which rows count() finds. The run
 * id from R2CoreTest.run() replaces RUN in the template, so the rows of this run are kept apart
 * from earlier ones in the shared database.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.loader;

import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunLoader with R2Core on the MariaDB database dsa: a stored file, one the store refuses and one
 * that is no XML.
 */
public class RunLoaderTest {

	@Test
	public void loadR2Core(@TempDir Path dir) throws Exception {
		String run = R2CoreTest.run();
		String xml = new String(R2CoreTest.class.getResourceAsStream("/observation.xml").readAllBytes(), StandardCharsets.UTF_8).replace("RUN", run);
		Path in = Files.createDirectories(dir.resolve("in"));
		Files.writeString(in.resolve("a-good.xml"), xml);
		// a value without its DD reference: R2Core throws a DSAException
		Files.writeString(in.resolve("b-noref.xml"), xml.replace("case-" + run, "case-" + run + "-b").replace("<publicDDReferenceID>lab.hb." + run + "</publicDDReferenceID>", ""));
		// An unclosed root element, so unmarshalling throws javax.xml.bind.UnmarshalException, the
		// class named in the exception.xml block.
		Files.writeString(in.resolve("c-broken.xml"), "<observationContainerListDTO>");
		Path props = dir.resolve("loader.properties");
		// exception.enabled names the blocks, each with a classname and a target;
		// exception.default.to takes every other failure. The input URI sorts by file name, so
		// a-good, b-noref and c-broken are handled in that order; parameter.1 carries the database
		// URL for R2Core.
		Files.writeString(props, String.join("\n", "exception.enabled=xml", "exception.default.to=file:" + dir + "/err",
				"exception.xml.classname=javax.xml.bind.UnmarshalException", "exception.xml.to=file:" + dir + "/bad", "loader.enabled=r2",
				"loader.r2.assembly=file:" + in + "?sortBy=file:name", "loader.r2.classname=org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core",
				"loader.r2.parameter.1=" + R2CoreTest.URL, "loader.r2.to=file:" + dir + "/out"));

		RunLoader.main(props.toString(), "-di", "3");

		// The stored file arrives in out byte for byte as written.
		assertEquals(xml, Files.readString(dir.resolve("out/a-good.xml")));
		assertEquals(1, count("select count(*) from observation where case_id = ?", "case-" + run));
		assertEquals(1, count("select count(*) from raw_data where identifier = ?", "lab-" + run));
		// refused: original and stack trace under <exception.default.to>/<name>/<exception>
		Path err = dir.resolve("err/r2/DSAException");
		assertTrue(Files.exists(err.resolve("b-noref.xml")));
		// The .exception file beside the original begins with the exception's class name, as a
		// printed stack trace does.
		assertTrue(Files.readString(err.resolve("b-noref.xml.exception")).startsWith("org.evrinor.dalsavik.mosaic.pl.dsa.DSAException"));
		assertEquals(0, count("select count(*) from observation where case_id = ?", "case-" + run + "-b"));
		// caught by the exception.xml block
		assertTrue(Files.exists(dir.resolve("bad/c-broken.xml")));
		assertTrue(Files.notExists(dir.resolve("out/c-broken.xml")));
	}
}

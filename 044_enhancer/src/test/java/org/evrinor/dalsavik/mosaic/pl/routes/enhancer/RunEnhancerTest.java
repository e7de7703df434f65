/*
 * Runs RunEnhancer on example/observation.xml and checks the data dictionary references and values
 * it writes. The run helper writes the input file, a properties file with the enhancer's extra
 * keys, starts the enhancer and returns the first container of the output. refs picks the three
 * references the tests compare. The dummy test also feeds two changed copies of the input; the
 * native test first rebuilds the MariaDB database dd from example/dd.xml and enables
 * value-processing modules.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.enhancer;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;

import org.evrinor.dalsavik.mosaic.pl.convert.tool.Cli;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.XmlToDto;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunEnhancer on the files of example/: with DDClientDummy, and with DDClientNative over example/dd.xml
 * loaded into the MariaDB database dd with Cli -o db.
 */
public class RunEnhancerTest {
	/**
	 * Host, user and password come from system properties, with local defaults when they are not
	 * set.
	 */
	static final String DB_URL = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dd?user="
			+ System.getProperty("db.user", "dalsavik") + "&password=" + System.getProperty("db.password", "dalsavik");

	/**
	 * Copies the example to in/a.xml, appends the given keys to the properties and runs the route.
	 * It then returns the first container of out/a.xml, so a missing output file fails the test
	 * here.
	 */
	static ObservationContainerDTO run(Path dir, String name, String... keys) throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		Files.copy(Path.of("example/observation.xml"), in.resolve("a.xml"));
		Path props = dir.resolve("enhancer.properties");
		Files.writeString(props, String.join("\n", "exception.enabled=", "exception.default.to=file:" + dir + "/err", "enhancer.enabled=" + name,
				"enhancer." + name + ".assembly=file:" + in, "enhancer." + name + ".to=file:" + dir + "/out", String.join("\n", keys)));
		RunEnhancer.main(props.toString(), "-di", "3");
		return XmlToDto.convert(Files.readString(dir.resolve("out/a.xml"))).getObservationContainers().get(0);
	}

	/**
	 * Returns the person's public reference, the source's public reference and the first value's
	 * URL; the first value must be a plain value element or the cast fails.
	 */
	static List<String> refs(ObservationContainerDTO c) {
		return List.of(c.getPersons().get(0).getDataDictionaryRef().getPublicDDReferenceID(), c.getSources().get(0).getDataDictionaryRef().getPublicDDReferenceID(),
				((ObservationValueElementValueDTO) c.getValues().get(0)).getDataDictionaryRef().getUniformResourceLocator());
	}

	@Test
	public void dummy(@TempDir Path dir) throws Exception {
		// The inbox is created before run does so, so that b.xml and c.xml can be added to it
		// first.
		Files.createDirectories(dir.resolve("in"));
		// a value without DD reference and without source: DDException 5
		Files.writeString(dir.resolve("in/b.xml"), Files.readString(Path.of("example/observation.xml")).replace("<ObservationSourceRef>src1</ObservationSourceRef>", ""));
		// a source whose "item" pattern names its lookup item
		Files.writeString(dir.resolve("in/c.xml"), Files.readString(Path.of("example/observation.xml")).replace("<Pattern Attribute=\"station\"",
				"<Pattern Attribute=\"item\" Value=\"labroot\"/><Pattern Attribute=\"station\""));
		ObservationContainerDTO c = run(dir, "dummy", "enhancer.dummy.classname=org.evrinor.dalsavik.mosaic.pl.dd.service.DDClientDummy");

		// The dummy builds its references from the pattern attributes, e.g. station=S1 for the
		// source and the weight value.
		assertEquals(List.of("/registry=R1/patient", "/station=S1/source.root", "/station=S1/weight"), refs(c));
		// The dummy leaves the value with its decimal comma as it was read.
		assertEquals("72,5", ((ObservationValueElementValueDTO) c.getValues().get(0)).getValue());
		// The failing file ends up under err/<enhancer name>/<exception class>, and its content
		// begins with the exception's class name.
		assertTrue(Files.readString(dir.resolve("err/dummy/DDException/b.xml.exception")).startsWith("org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException"));
		// A file that failed is not passed on to the output.
		assertTrue(Files.notExists(dir.resolve("out/b.xml")));
		// The "item" pattern value replaces the default lookup item in the source reference.
		assertEquals("/station=S1/labroot", XmlToDto.convert(Files.readString(dir.resolve("out/c.xml"))).getObservationContainers().get(0).getSources().get(0)
				.getDataDictionaryRef().getPublicDDReferenceID());
	}

	@Test
	public void nativeWithScripts(@TempDir Path dir) throws Exception {
		// Connects without a database to drop and recreate dd, so every run starts from an empty
		// dictionary.
		try (Connection c = DriverManager.getConnection(DB_URL.replace("/dd?", "/?"))) {
			c.createStatement().execute("DROP DATABASE IF EXISTS dd");
			c.createStatement().execute("CREATE DATABASE dd CHARACTER SET utf8mb4");
		}
		// Cli reads the dictionary XML and writes it into the freshly created database.
		Cli.main(new String[] { "-i", "xml", "example/dd.xml", "-o", "db", DB_URL });
		String p = "org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.";
		// The two parameters are the database URL and the JDBC driver class; the modules are
		// enabled in the order listed, each one by its class name.
		ObservationContainerDTO c = run(dir, "native", "enhancer.native.classname=org.evrinor.dalsavik.mosaic.pl.dd.service.DDClientNative",
				"enhancer.native.parameter.1=" + DB_URL, "enhancer.native.parameter.2=org.mariadb.jdbc.Driver", "module.enabled=replace,lowercase,ifempty,ignore",
				"module.replace.classname=" + p + "Replace", "module.lowercase.classname=" + p + "LowerCase", "module.ifempty.classname=" + p + "IfEmpty",
				"module.ignore.classname=" + p + "Ignore");

		// With the native client the references come from the dictionary entries loaded from
		// dd.xml.
		assertEquals(List.of("enh.patient", "enh.scale", "/Enhance/Scale/Weight"), refs(c));
		// the scripts of the elements: Pid lower case, weight with a point and unit kg, comment ignored
		assertEquals("p0001", c.getPersons().get(0).getPersonID());
		// Only the weight value is left once the Ignore module has run.
		assertEquals(List.of("weight"), c.getValues().stream().map(ObservationValueElementAbstractDTO::getIdentifier).collect(Collectors.toList()));
		ObservationValueElementValueDTO weight = (ObservationValueElementValueDTO) c.getValues().get(0);
		// The value now uses a decimal point and carries the unit kg.
		assertEquals(List.of("72.5", "kg"), List.of(weight.getValue(), weight.getUnit()));
	}
}

package org.evrinor.dalsavik.mosaic.pl.routes.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.camel.main.Main;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dispatcher's rules: the first matching mapping takes a file, CSV and XML splits with their
 * part names, and the error target for a file no mapping takes.
 */
public class DispatcherRouteBuilderTest {

	static List<String> files(Path dir) throws Exception {
		try (Stream<Path> s = Files.list(dir)) {
			return s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	@Test
	public void mappingsSplitsAndError(@TempDir Path dir) throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		Files.writeString(in.resolve("a.csv"), "case;hb\nc1;13\nc2;14\n");
		Files.writeString(in.resolve("b.xml"), "<list><item>1</item><item>2</item></list>");
		Files.writeString(in.resolve("c.xml"), "<other>x</other>");
		Files.writeString(in.resolve("d.txt"), "no mapping takes this");
		Path props = dir.resolve("dispatcher.properties");
		Files.writeString(props, String.join("\n", "exception.enabled=", "exception.default.to=file:" + dir + "/exc", "dispatcher.enabled=d",
				"dispatcher.d.assembly=file:" + in, "dispatcher.d.error=file:" + dir + "/err", "dispatcher.d.mapping=csv,items,anyxml",
				"dispatcher.d.csv.expression=simple:${file:ext} == 'csv'", "dispatcher.d.csv.split=csv", "dispatcher.d.csv.split.count=true",
				"dispatcher.d.csv.to=file:" + dir + "/csv", "dispatcher.d.items.expression=xpath:/list/item", "dispatcher.d.items.split=xml:item",
				"dispatcher.d.items.split.count=true", "dispatcher.d.items.to=file:" + dir + "/items",
				// b.xml is XML too, but the earlier mapping 'items' takes it
				"dispatcher.d.anyxml.expression=isxml", "dispatcher.d.anyxml.to.1=file:" + dir + "/xml", "dispatcher.d.anyxml.to.2=file:" + dir + "/xml2"));
		PropertiesConfiguration config = new PropertiesConfiguration(props.toFile());

		Main main = new Main();
		main.addRouteBuilder(new ExceptionRouteBuilder(config, DispatcherRouteBuilder.PREFIX));
		main.addRouteBuilder(new DispatcherRouteBuilder(config));
		main.run(new String[] { "-di", "3" });

		// part 0 (the header alone) is dropped; each row keeps the header
		assertEquals(List.of("a.1.csv", "a.2.csv"), files(dir.resolve("csv")));
		assertEquals("case;hb\nc2;14", Files.readString(dir.resolve("csv/a.2.csv")));
		// each part is the whole document with one item
		assertEquals(List.of("b.0.xml", "b.1.xml"), files(dir.resolve("items")));
		assertEquals("<list><item>2</item></list>", Files.readString(dir.resolve("items/b.1.xml")));
		assertEquals(List.of("c.xml"), files(dir.resolve("xml")));
		assertEquals(List.of("c.xml"), files(dir.resolve("xml2")));
		assertEquals(List.of("d.txt"), files(dir.resolve("err")));
	}
}

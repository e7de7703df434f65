/*
 * Runs the converter end to end through Cli.main and the library constructor, then reads the
 * written XML back with InG2D2XmlReader and checks elements, references, code lists and sources. A
 * workbook built once in the shared temporary directory feeds the sheet-based tests. Each test
 * writes under its own file name, so the tests do not disturb one another. The database tests drop
 * and recreate the schema first and need a reachable MariaDB server.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.tool;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl.InG2D2XmlReader;
import org.evrinor.dalsavik.mosaic.pl.convert.outcoming.impl.OutG2D2XmlWriter;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The converter tool as a user calls it: command lines through Cli, output read back with InG2D2XmlReader.
 */
class CliTest {
	/**
	 * Relative paths resolved against the working directory, so the tests must run from the module
	 * root where example/ lies.
	 */
	private static final String EXAMPLE = "example/dd.xml", LOOKUP = "example/lookup.xml";

	@TempDir
	static Path dir;
	static File workbook;

	/** A small workbook with the sheets InSheetReader reads; null cells stay empty. */
	@BeforeAll
	static void workbook() throws Exception {
		workbook = dir.resolve("dd.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			// Row order matters: "item" is the second element type, which sheetToXmlAndTree reads
			// as getElementTypes().get(1).
			sheet(wb, "ElementType", new Object[][] { { "element_type_name", "category", "langtext[eng]" },
					{ "study", "PROJECT", "Study" }, { "item", "ITEM", "Item" } });
			// Both rows name "sex", so they form one list with two items, ranked 1 and 2.
			sheet(wb, "CodeList", new Object[][] { { "code_list_name", "code_list_type", "coded_value", "rank", "langtext[eng]" },
					{ "sex", "CLOSED", "m", 1, "male" }, { "sex", "CLOSED", "f", 2, "female" } });
			sheet(wb, "Devices", new Object[][] { { "device_name", "full_name", "manufacturer", "version", "pattern[station]" },
					{ "scale", "Scale X", "ACME", "1.0", "S1" } });
			// Study has no parent and is the root. Only Weight has a var_name and a device, which
			// makes it the single source item of "scale"; its attr[unit] column yields the "unit"
			// attribute.
			sheet(wb, "Elemente", new Object[][] {
					{ "element_name", "parent_element_name", "order_id", "var_name", "element_type_name", "code_list_name", "device_name", "langtext[eng]", "attr[unit]" },
					{ "Study", null, 1, null, "study", null, null, "Study", null },
					{ "Weight", "Study", 2, "weight", "item", null, "scale", "Body weight", "kg" },
					{ "Sex", "Study", 3, null, "item", "sex", null, "Sex", null } });
			try (FileOutputStream out = new FileOutputStream(workbook)) {
				wb.write(out);
			}
		}
	}

	/**
	 * Writes one sheet row by row. Integer values become numeric cells and nulls create no cell at
	 * all. Any other type is cast to String and throws ClassCastException.
	 */
	private static void sheet(XSSFWorkbook wb, String name, Object[][] rows) {
		Sheet sheet = wb.createSheet(name);
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] instanceof Integer)
					row.createCell(c).setCellValue((Integer) rows[r][c]);
				else if (rows[r][c] != null)
					row.createCell(c).setCellValue((String) rows[r][c]);
			}
		}
	}

	private static String path(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * startIncomingTransform must run before getDdContainer, or there is nothing to return.
	 */
	private static DDContainerDTO read(String xml) throws Exception {
		InG2D2XmlReader reader = new InG2D2XmlReader(xml);
		reader.startIncomingTransform();
		return reader.getDdContainer();
	}

	private static List<String> names(DDContainerDTO dd) {
		return dd.getElements().stream().map(ElementDTO::getShortName).collect(Collectors.toList());
	}

	/**
	 * Returns the first element with that short name, or null, which makes later calls on the
	 * result throw.
	 */
	private static ElementDTO element(DDContainerDTO dd, String name) {
		return dd.getElements().stream().filter(e -> e.getShortName().equals(name)).findFirst().orElse(null);
	}

	@Test
	void sheetToXmlAndTree() throws Exception {
		// One input module can feed two output modules in the same run.
		Cli.main(new String[] { "-i", "sheet", workbook.getPath(), "-o", "xml", path("out.xml"), "-o", "tree", path("tree.txt") });

		DDContainerDTO dd = read(path("out.xml"));
		assertEquals(List.of("Study", "Weight", "Sex"), names(dd));
		ElementDTO study = element(dd, "Study"), weight = element(dd, "Weight"), sex = element(dd, "Sex");
		// IDREFs come back as the very objects of the lists
		assertSame(study, weight.getParentElement());
		// The item type is the second row of the ElementType sheet, so it sits at index 1.
		assertSame(dd.getElementTypes().get(1), sex.getElementType());
		assertSame(dd.getCodeList().get(0), sex.getCodeList());
		assertEquals("kg", weight.getAttributeList().get(0).getValue());
		assertEquals("unit", weight.getAttributeList().get(0).getAttributeType().getName());
		assertEquals("male", sex.getCodeList().getCodeListItemList().get(0).getDecode().getLanguageTextList().get(0).getValue());
		SourceDTO scale = dd.getSourceContainer().getSources().get(0);
		// Weight is the only element with a device, so it is the first and only item of the scale
		// source.
		assertSame(weight, scale.getSourceItemList().get(0).getElementRef());
		assertEquals("weight", scale.getSourceItemList().get(0).getItemName());
		assertTrue(dd.validate());

		String tree = Files.readString(Path.of(path("tree.txt")));
		// Tree lines number children under their root: Weight is the first child of Study, hence
		// "1.1".
		assertTrue(tree.contains("1.1 - Weight(" + weight.getId() + ")"), tree);
		assertTrue(tree.contains("unit(AT.1)=kg"), tree);
	}

	@Test
	void xmlThroughLookupRenameAndSource() throws Exception {
		// Modifiers run in command-line order: the lookup first, then the rename of Weight, then
		// setting the source version.
		Cli.main(new String[] { "-i", "xml", EXAMPLE, "-m", "lookup", LOOKUP, "-m", "rename", "Weight", "BodyWeight", "-m", "source",
				"source:version:2.0", "-o", "xml", path("out3.xml") });

		DDContainerDTO dd = read(path("out3.xml"));
		assertEquals(List.of("Study", "BodyWeight", "Sex"), names(dd));
		// The rename also changes the public reference ID, which ends in the new name.
		assertTrue(element(dd, "BodyWeight").getPublicDDReferenceID().endsWith("BodyWeight"));
		assertEquals("2.0", dd.getSourceContainer().getSources().get(0).getVersion());
		CodeListDTO sex = element(dd, "Sex").getCodeList();
		// The lookup appends "d" after the existing m and f.
		assertEquals(List.of("m", "f", "d"), sex.getCodeListItemList().stream().map(CodeListItemDTO::getCodedValue).collect(Collectors.toList()));
		CodeListItemDTO added = sex.getCodeListItemList().get(2);
		// The new item gets rank 3, one after the highest existing rank of 2.
		assertEquals(3L, added.getRank());
		assertEquals("diverse", added.getDecode().getLanguageTextList().get(0).getValue());
		// The new decode must also be listed among the container's language resources, or it would
		// not be written.
		assertTrue(dd.getLanguageResources().contains(added.getDecode()));
	}

	@Test
	void configuredCommandLine() throws Exception {
		// -c picks a configured command line, and the following tokens fill its parameters: the
		// workbook in, the XML out.
		Cli.main(new String[] { "-c", "sheet2xml", workbook.getPath(), path("out4.xml") });
		assertEquals(List.of("Study", "Weight", "Sex"), names(read(path("out4.xml"))));
	}

	@Test
	void libraryCallHandsTheStreamToTheModule() throws Exception {
		PropertiesConfiguration config = new PropertiesConfiguration("defaultCli.properties");
		// "xmlstream" reads the dictionary from the stream handed to the constructor instead of
		// from a file.
		new Cli(config, new ByteArrayInputStream(Files.readAllBytes(Path.of(EXAMPLE))), new String[] { "-i", "xmlstream", "-o", "tree", path("stream.txt") });
		// Sex is the second child of the root and keeps its ID E.3 from the example.
		assertTrue(Files.readString(Path.of(path("stream.txt"))).contains("1.2 - Sex(E.3)"));
	}

	/**
	 * A *.properties token picks the property file; %replace.KEY% takes a config value; sub-keys
	 * are ordered by number (2 before 10); values without an exact constructor go to a String[] one.
	 */
	@Test
	void propertyFileReplaceOrderAndArrayConstructor() throws Exception {
		// Module names are chosen in the file (in, ren, src, out), and %param% marks where a
		// command-line value goes.
		File props = dir.resolve("my.properties").toFile();
		Files.writeString(props.toPath(), String.join("\n",
				"incoming.in.classname=org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl.InG2D2XmlReader",
				"incoming.in.parameter=%param%",
				"modifier.ren.classname=org.evrinor.dalsavik.mosaic.pl.convert.middle.impl.ReplaceElementName",
				"modifier.ren.parameter.2=%param%",
				"modifier.ren.parameter.10=Mass",
				"modifier.src.classname=org.evrinor.dalsavik.mosaic.pl.convert.middle.impl.ReplaceSource",
				"modifier.src.parameter.1=%param%",
				"modifier.src.parameter.2=%param%",
				"outcoming.out.classname=org.evrinor.dalsavik.mosaic.pl.convert.outcoming.impl.OutG2D2XmlWriter",
				"outcoming.out.parameter=%replace.dir%/mine.xml",
				"replace.dir=" + dir.toString().replace('\\', '/')));

		// The property file path comes first and replaces the default configuration. "ren" gets
		// Weight for parameter.2 and Mass from parameter.10; numeric ordering puts Weight first,
		// whereas string ordering would put "10" first. The rename only yields Mass with that
		// order.
		Cli.main(new String[] { props.getPath(), "-i", "in", EXAMPLE, "-m", "ren", "Weight", "-m", "src", "source:version:3", "source:name:Y",
				"-o", "out" });

		DDContainerDTO dd = read(path("mine.xml"));
		assertEquals(List.of("Study", "Mass", "Sex"), names(dd));
		assertEquals("3", dd.getSourceContainer().getSources().get(0).getVersion());
		assertEquals("Y", dd.getSourceContainer().getSources().get(0).getName());
	}

	@Test
	void moduleWithoutParametersUsesNoArgConstructor() throws Exception {
		// System.out is swapped so the XML written to standard output can be read. The finally
		// block restores it even if Cli throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			// "xmlout" is given no file and, as the test expects, writes the XML to standard
			// output.
			Cli.main(new String[] { "-i", "xml", EXAMPLE, "-o", "xmlout" });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(captured.toString("UTF-8").contains("<ElementDef ID=\"E.2\" Name=\"Weight\""));
	}

	@Test
	void rejectsBadCommandLines() {
		// The three failures: no arguments at all, a first token that is not an option, and an
		// unknown module name.
		assertEquals("missing parameter", assertThrows(Exception.class, () -> Cli.main(new String[0])).getMessage());
		assertTrue(assertThrows(Exception.class, () -> Cli.main(new String[] { "xml", "-o", "tree", "t.txt" })).getMessage()
				.startsWith("incorrect parameter: 'xml'"));
		assertEquals("incorrect parameter", assertThrows(Exception.class, () -> Cli.main(new String[] { "-i", "nosuchmodule", "x" })).getMessage());
	}

	/** validate(), which every modifier checks, fails on a reference to an object without an ID (never registered). */
	@Test
	void validateFailsOnDanglingReference() throws Exception {
		DDContainerDTO dd = read(EXAMPLE);
		assertTrue(dd.validate());
		// A freshly built ElementTypeDTO was never registered, so it has no ID for the reference
		// to point at.
		element(dd, "Sex").setElementType(new ElementTypeDTO());
		assertFalse(dd.validate());
	}

	/** The database of the DB modules; credentials go in the URL (incoming.db passes none). */
	static final String DB_URL = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dd?user="
			+ System.getProperty("db.user", "dalsavik") + "&password=" + System.getProperty("db.password", "dalsavik");

	/** An empty database dd; the tables come back from hbm2ddl. */
	static void emptyDatabase() throws Exception {
		// Replacing "/dd?" with "/?" connects to the server without selecting a database while
		// keeping the user and password query. The dd database cannot be dropped over a connection
		// that needs it to exist.
		try (Connection c = DriverManager.getConnection(DB_URL.replace("/dd?", "/?"))) {
			c.createStatement().execute("DROP DATABASE IF EXISTS dd");
			c.createStatement().execute("CREATE DATABASE dd CHARACTER SET utf8mb4");
		}
	}

	/**
	 * Joins a resource's texts as "code:value", sorted so the language order in storage does not
	 * matter. "eng:male" is an example. A null resource gives null.
	 */
	private static String text(org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO lr) {
		return lr == null ? null : lr.getLanguageTextList().stream().map(t -> t.getKey().getCode() + ":" + t.getValue()).sorted().collect(Collectors.joining(","));
	}

	/** Elements, code lists and sources by name and content, without the container's ids. */
	private static List<String> content(DDContainerDTO dd) {
		// Describes by names only, never by container IDs, because reading from the database may
		// number objects differently.
		List<String> lines = new ArrayList<String>();
		for (ElementDTO e : dd.getElements())
			lines.add("E " + e.getShortName() + " parent=" + (e.getParentElement() == null ? null : e.getParentElement().getShortName()) + " order="
					+ e.getOrderId() + " type=" + e.getElementType().getElementTypeName() + " id=" + e.getPublicDDReferenceID() + " text="
					+ text(e.getLanguageResource()) + " list=" + (e.getCodeList() == null ? null : e.getCodeList().getName()) + " attr="
					+ e.getAttributeList().stream().map(a -> a.getAttributeType().getName() + "=" + a.getValue()).sorted().collect(Collectors.toList()));
		for (CodeListDTO cl : dd.getCodeList())
			lines.add("CL " + cl.getName() + " " + cl.getType() + " " + cl.getCodeListItemList().stream()
					.map(i -> i.getCodedValue() + "/" + i.getRank() + "/" + text(i.getDecode())).collect(Collectors.toList()));
		for (SourceDTO so : dd.getSourceContainer().getSources())
			lines.add("S " + so.getSourceName() + " " + so.getName() + " " + so.getManufacturer() + " " + so.getVersion() + " "
					+ so.getSourcePatternList().stream().map(p -> p.getAttribute() + "=" + p.getValue()).collect(Collectors.toList()) + " "
					+ so.getSourceItemList().stream().map(i -> i.getItemName() + "->" + i.getElementRef().getShortName()).collect(Collectors.toList()));
		// Natural string order, so two dictionaries compare equal whatever order their elements,
		// lists and sources come in.
		lines.sort(null);
		return lines;
	}

	/** workbook -> db (and, in the same run, xml) -> read back from the db -> xml: the same dictionary. */
	@Test
	void sheetToDatabaseAndBack() throws Exception {
		emptyDatabase();
		// The same run writes the database and direct.xml, so direct.xml is the reference for what
		// was stored.
		Cli.main(new String[] { "-i", "sheet", workbook.getPath(), "-o", "db", DB_URL, "-o", "xml", path("direct.xml") });
		// "/Study" is the root path of the tree to load from the database.
		Cli.main(new String[] { "-i", "db", "/Study", DB_URL, "-o", "xml", path("fromdb.xml") });

		DDContainerDTO direct = read(path("direct.xml")), fromDb = read(path("fromdb.xml"));
		assertTrue(direct.validate());
		assertTrue(fromDb.validate());
		assertEquals(content(direct), content(fromDb));
		// Only one source item comes back, so the scale source is not duplicated by the round
		// trip.
		assertEquals(1, fromDb.getSourceContainer().getSources().get(0).getSourceItemList().size());
		assertEquals(List.of("Study", "Weight", "Sex"), names(fromDb));
	}

	/** An xml with a new element and a new attribute on an existing one, written over the dictionary already stored. */
	@Test
	void xmlUpdatesTheDatabase() throws Exception {
		emptyDatabase();
		Cli.main(new String[] { "-i", "xml", EXAMPLE, "-o", "db", DB_URL });

		DDContainerDTO dd = read(EXAMPLE);
		// DDContainer wraps the read DTO so new objects can be added to it and registered.
		DDContainer container = new DDContainer(dd);
		ElementDTO height = new ElementDTO();
		height.setShortName("Height");
		height.setOrderId(4L);
		height.setPublicDDReferenceID("n_src-n_src_vers-Height");
		height.setElementType(element(dd, "Weight").getElementType());
		height.setLanguageResource(container.createLanguageResource("Body height", "eng"));
		height.setParentElement(element(dd, "Study"));
		// Registering gives Height its ID. An unregistered element would fail validate(), as
		// validateFailsOnDanglingReference shows.
		container.registerDTOObject(height);
		container.addAttribute(height, "unit", "cm");
		// Weight already has "unit", so this adds a second attribute to an element that is already
		// stored.
		container.addAttribute(element(dd, "Weight"), "precision", "0.1");
		// The container is closed before its DTO goes to the writer.
		container.closeContainer();
		OutG2D2XmlWriter writer = new OutG2D2XmlWriter(path("update.xml"));
		writer.setDdContainer(dd);
		writer.startOutcomingTransform();

		// This second import goes over the dictionary already in the database and must update it,
		// not duplicate it.
		Cli.main(new String[] { "-i", "xml", path("update.xml"), "-o", "db", DB_URL });
		Cli.main(new String[] { "-i", "db", "/Study", DB_URL, "-o", "xml", path("updated.xml") });

		DDContainerDTO back = read(path("updated.xml"));
		assertEquals(content(read(path("update.xml"))), content(back));
		assertEquals(List.of("Study", "Weight", "Sex", "Height"), names(back));
		List<AttributeDTO> weight = element(back, "Weight").getAttributeList();
		// The stored attribute comes first and the added one after it.
		assertEquals(List.of("unit=kg", "precision=0.1"), weight.stream().map(a -> a.getAttributeType().getName() + "=" + a.getValue()).collect(Collectors.toList()));
	}
}

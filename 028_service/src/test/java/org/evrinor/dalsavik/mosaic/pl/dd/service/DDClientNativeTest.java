/*
 * Integration tests of DDClientNative against a MariaDB server. The database dd is dropped,
 * recreated and filled once before all tests. One shared client then answers lookups by source
 * pattern and item, and by public id. The tests cover the three content levels, the not-found
 * fault, and that ids within a returned container stay stable after later requests.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.service;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;

import org.evrinor.dalsavik.mosaic.pl.convert.tool.Cli;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.GenericModelDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lookups over the dictionary 024_pl/example/dd.xml, loaded with Cli -o db: source "scale" with the
 * pattern station=S1 and the item "weight" on the element /Study/Weight.
 */
class DDClientNativeTest {
	/**
	 * Host, user and password come from the system properties db.host, db.user and db.password,
	 * falling back to a local server with user and password dalsavik.
	 */
	static final String DB_URL = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dd?user="
			+ System.getProperty("db.user", "dalsavik") + "&password=" + System.getProperty("db.password", "dalsavik");
	static final List<SourcePatternDTO> SCALE = List.of(new SourcePatternDTO("station", "S1"));

	/** An empty database dd with the example dictionary. */
	static void loadExample() throws Exception {
		// Replacing "/dd?" by "/?" connects to the server without selecting a database, so dd can
		// be dropped and created even when it does not exist yet.
		try (Connection c = DriverManager.getConnection(DB_URL.replace("/dd?", "/?"))) {
			c.createStatement().execute("DROP DATABASE IF EXISTS dd");
			c.createStatement().execute("CREATE DATABASE dd CHARACTER SET utf8mb4");
		}
		// Runs after the CREATE so the dictionary is written into the freshly emptied database.
		Cli.main(new String[] { "-i", "xml", "../024_pl/example/dd.xml", "-o", "db", DB_URL });
	}

	static DDClientNative client;

	@BeforeAll
	static void load() throws Exception {
		loadExample();
		// The client is built only after loading, and this constructor takes the single URL form
		// with user and password inside it.
		client = new DDClientNative(DB_URL);
	}

	private static List<String> ids(List<? extends GenericModelDTO> dtos) {
		return dtos.stream().map(GenericModelDTO::getId).collect(Collectors.toList());
	}

	@Test
	void lookupByPatternAtThreeContentLevels() throws Exception {
		// NONE yields the reference only: the public id and the URL differ, and the container is
		// null.
		DDReferenceDTO none = client.requestDDReference(SCALE, "weight", null, DDServiceContent.NONE);
		assertEquals("n_src-n_src_vers-Weight", none.getPublicDDReferenceID());
		assertEquals("/Study/Weight", none.getUniformResourceLocator());
		assertNull(none.getDdContainer());

		// attributes with their type name only
		ElementDTO attributes = client.requestDDReference(SCALE, "weight", null, DDServiceContent.ATTRIBUTES).getDdContainer().getElements().get(0);
		assertEquals("Weight", attributes.getShortName());
		assertEquals("unit", attributes.getAttributeList().get(0).getAttributeType().getName());
		assertEquals("kg", attributes.getAttributeList().get(0).getValue());
		// ATTRIBUTES gives attributes with their type names but leaves the element type null; FULL
		// fills it in together with the parent and the language texts.
		assertNull(attributes.getElementType());

		DDContainerDTO full = client.requestDDReference(SCALE, "weight", null, DDServiceContent.FULL).getDdContainer();
		ElementDTO weight = full.getElements().get(0);
		assertEquals("item", weight.getElementType().getElementTypeName());
		assertEquals("Study", weight.getParentElement().getShortName());
		assertEquals("Body weight", weight.getLanguageResource().getLanguageTextList().get(0).getValue());
		assertTrue(full.validate());
	}

	@Test
	void lookupByPublicIdAndNotFound() throws Exception {
		DDReferenceDTO sex = client.requestDDReferencePerPubDDRefID("n_src-n_src_vers-Sex", DDServiceContent.FULL);
		assertEquals("/Study/Sex", sex.getUniformResourceLocator());
		assertEquals(List.of("m", "f"), sex.getDdContainer().getElements().get(0).getCodeList().getCodeListItemList().stream()
				.map(i -> i.getCodedValue()).collect(Collectors.toList()));

		// Each of these three not-found cases reports fault code 6.
		assertEquals(6, assertThrows(DDException.class, () -> client.requestDDReferencePerPubDDRefID("nosuch", DDServiceContent.NONE)).getFaultInfo().getCode());
		// every pattern of the source must match, and the item must be the source's
		assertEquals(6, assertThrows(DDException.class, () -> client.requestDDReference(List.of(new SourcePatternDTO("station", "S2")), "weight", null,
				DDServiceContent.NONE)).getFaultInfo().getCode());
		assertEquals(6, assertThrows(DDException.class, () -> client.requestDDReference(SCALE, "sex", null, DDServiceContent.NONE)).getFaultInfo().getCode());
	}

	/** A later request renumbers only its own result. */
	@Test
	void twoFullRequestsKeepUniqueIds() throws Exception {
		DDContainerDTO first = client.requestDDReferencePerPubDDRefID("n_src-n_src_vers-Weight", DDServiceContent.FULL).getDdContainer();
		// ids builds a new list, so this is a snapshot taken before the second request.
		List<String> resources = ids(first.getLanguageResources());
		// The result is ignored; only the effect of a second FULL request on the first container
		// matters.
		client.requestDDReferencePerPubDDRefID("Study", DDServiceContent.FULL);

		assertEquals(List.of("ET.1", "ET.2"), ids(first.getElementTypes()));
		assertEquals(resources, ids(first.getLanguageResources()));
	}
}

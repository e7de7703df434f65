/*
 * Integration test of the SOAP path. It empties and reloads the database dd and publishes
 * DDServiceBean on a free local port. It then compares what DDClientWeb receives through the WSDL
 * with what DDClientNative returns directly for the same lookups.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.evrinor.dalsavik.mosaic.pl.convert.tool.Cli;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.junit.jupiter.api.Test;

/**
 * DDServiceBean published by its main on a free local port over the example dictionary; DDClientWeb
 * gets the answers of DDClientNative, and the not-found DDException as a fault.
 */
class DDClientWebTest {
	static final String DB_URL = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dd?user="
			+ System.getProperty("db.user", "dalsavik") + "&password=" + System.getProperty("db.password", "dalsavik");

	/**
	 * Containers are compared as their JAXB XML text, so two DTO graphs count as equal when they
	 * marshal to the same document.
	 */
	private static String xml(DDContainerDTO dd) throws Exception {
		StringWriter out = new StringWriter();
		JAXBContext.newInstance(DDContainerDTO.class).createMarshaller().marshal(dd, out);
		return out.toString();
	}

	@Test
	void soapRoundTripAndFault() throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL.replace("/dd?", "/?"))) {
			c.createStatement().execute("DROP DATABASE IF EXISTS dd");
			c.createStatement().execute("CREATE DATABASE dd CHARACTER SET utf8mb4");
		}
		Cli.main(new String[] { "-i", "xml", "../024_pl/example/dd.xml", "-o", "db", DB_URL });
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again before publishing so
		// the endpoint can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String address = "http://127.0.0.1:" + port + "/dd";
		// After the address come the URL and the driver class, the two-argument form DDServiceBean
		// passes to its constructor; user and password travel inside the URL.
		DDServiceBean.main(new String[] { address, DB_URL, "org.mariadb.jdbc.Driver" });

		DDService web = new DDClientWeb(address + "?wsdl"), nativ = new DDClientNative(DB_URL);
		List<SourcePatternDTO> scale = List.of(new SourcePatternDTO("station", "S1"));
		DDReferenceDTO byWeb = web.requestDDReference(scale, "weight", null, DDServiceContent.FULL);
		DDReferenceDTO byNative = nativ.requestDDReference(scale, "weight", null, DDServiceContent.FULL);
		assertEquals("/Study/Weight", byWeb.getUniformResourceLocator());
		assertEquals(byNative.getPublicDDReferenceID(), byWeb.getPublicDDReferenceID());
		// The web answer must marshal exactly like the native one, so nothing is lost or renamed
		// on the way through SOAP.
		assertEquals(xml(byNative.getDdContainer()), xml(byWeb.getDdContainer()));
		assertEquals(xml(nativ.requestDDReferencePerPubDDRefID("n_src-n_src_vers-Sex", DDServiceContent.FULL).getDdContainer()),
				xml(web.requestDDReferencePerPubDDRefID("n_src-n_src_vers-Sex", DDServiceContent.FULL).getDdContainer()));

		// Code 6 survives the fault round trip, matching the native not-found code.
		DDException fault = assertThrows(DDException.class, () -> web.requestDDReferencePerPubDDRefID("nosuch", DDServiceContent.NONE));
		assertEquals(6, fault.getFaultInfo().getCode());
	}
}

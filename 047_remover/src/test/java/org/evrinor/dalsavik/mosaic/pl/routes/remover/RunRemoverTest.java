/*
 * Checks that RunRemover deletes a stored observation through R2Core and refuses through SpssCore.
 * The sample is first persisted with R2Core directly. The same observation XML is then written
 * into two input folders, one per route. After main, the r2 file is in out and both of its rows
 * are gone, while the spss file's failure sits under err/spss/DSAException. Both routes share one
 * out folder.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.remover;

import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunRemover with R2Core: the observation of the dropped file is removed from the MariaDB database dsa;
 * with SpssCore it is refused.
 */
public class RunRemoverTest {

	@Test
	public void removeR2Core(@TempDir Path dir) throws Exception {
		String run = R2CoreTest.run();
		// Stores the observation that the dropped file names, so that a removal has something to
		// delete.
		new R2Core(R2CoreTest.URL).persistObservationContainerList(R2CoreTest.sample(run));
		assertEquals(1, count("select count(*) from observation where case_id = ?", "case-" + run));

		String xml = new String(R2CoreTest.class.getResourceAsStream("/observation.xml").readAllBytes(), StandardCharsets.UTF_8).replace("RUN", run);
		Path in = Files.createDirectories(dir.resolve("in"));
		Files.writeString(in.resolve("remove.xml"), xml);
		// SpssCore removes nothing: its file goes to the error base, the R2Core route runs beside it
		Path spss = Files.createDirectories(dir.resolve("spss"));
		Files.writeString(spss.resolve("remove.xml"), xml);
		Path props = dir.resolve("remover.properties");
		// exception.enabled is empty, so every failure goes to exception.default.to, under one
		// folder per route name and exception class. remover.enabled lists both routes, and each
		// route has its own assembly folder, class and parameters.
		Files.writeString(props, String.join("\n", "exception.enabled=", "exception.default.to=file:" + dir + "/err", "remover.enabled=r2,spss",
				"remover.spss.assembly=file:" + spss, "remover.spss.classname=org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.SpssCore",
				"remover.spss.parameter.1=org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.impl.SimpleDao", "remover.spss.parameter.2=" + dir,
				"remover.spss.parameter.3=%input%", "remover.spss.to=file:" + dir + "/out",
				"remover.r2.assembly=file:" + in, "remover.r2.classname=org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core",
				"remover.r2.parameter.1=" + R2CoreTest.URL, "remover.r2.to=file:" + dir + "/out"));

		RunRemover.main(props.toString(), "-di", "3");

		// The spss file went to the error base, so the file found in out is the one from the r2
		// route.
		assertTrue(Files.exists(dir.resolve("out/remove.xml")));
		assertTrue(Files.exists(dir.resolve("err/spss/DSAException/remove.xml.exception")));
		// Removal clears both the observation row and its raw_data row.
		assertEquals(0, count("select count(*) from observation where case_id = ?", "case-" + run));
		assertEquals(0, count("select count(*) from raw_data where identifier = ?", "lab-" + run));
	}
}

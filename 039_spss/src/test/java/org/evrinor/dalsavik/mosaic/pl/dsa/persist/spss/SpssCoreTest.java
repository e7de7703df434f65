/*
 * Checks that SpssCore writes a tab-separated lab.dat whose header matches the variables of
 * lab.sps, and that it keeps rows apart correctly across repeated persist calls. Each test builds
 * a fresh SpssCore on the same temporary directory and base name "lab", persists one or two
 * samples from R2CoreTest.sample, then reads the written files back. Every test starts from an
 * empty directory, so each row count includes only the rows that test wrote.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss;

import static org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2CoreTest.sample;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model.SimpleSpss;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SpssCoreTest
{
    @TempDir
    Path dir;

    @Test
    public void datAndSpsAgreeAfterRewrite() throws Exception
    {
	// The three arguments are the DAO class name, the output directory and the base name; the
	// files checked below are lab.dat and lab.sps in that directory.
	SpssCore core = new SpssCore("org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.impl.SimpleDao", dir.toString(), "lab");
	assertEquals(DSAPersistCategory.persist, core.persistObservationContainerList(sample("1")));
	// a new value column: the rows written so far are rewritten
	assertEquals(DSAPersistCategory.persist, core.persistObservationContainerList(sample("2", "Identifier=\"hb\"", "Identifier=\"crp\"")));

	List<String> dat = Files.readAllLines(dir.resolve("lab.dat"), StandardCharsets.UTF_8);
	SimpleSpss sps = new SimpleSpss();
	sps.readFromContent(Files.readString(dir.resolve("lab.sps"), StandardCharsets.UTF_8));
	// The header may begin with a byte order mark, which is stripped so the first column name
	// compares equal; the -1 limit keeps trailing empty cells, so the column count stays exact.
	List<String> columns = Arrays.asList(dat.get(0).replace("\uFEFF", "").split("\t", -1));
	// The .dat column order must follow the iteration order of the .sps variables, name for name.
	assertEquals(new ArrayList<>(sps.getVariables().keySet()), columns);
	// Header plus two rows: the row from the first call survives the rewrite that the new column
	// causes.
	assertEquals(3, dat.size());
	// The rewritten first row was padded to the new width, so its cell count equals the header's.
	assertEquals(columns.size(), dat.get(1).split("\t", -1).length);
	// The first cell of a row holds the study value.
	assertEquals("STUDY1", dat.get(1).split("\t")[0]);
    }

    @Test
    public void rowsThatDifferOnlyInTheirCellBoundariesAreBothWritten() throws Exception
    {
	SpssCore core = new SpssCore("org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.impl.SimpleDao", dir.toString(), "lab");
	// The two calls set two cells to x and xx in one order and to xx and x in the other, so the
	// cells joined without separators read xxx both times.
	core.persistObservationContainerList(sample("1", ">13.5<", ">x<", ">f<", ">xx<"));
	assertEquals(DSAPersistCategory.persist, core.persistObservationContainerList(sample("1", ">13.5<", ">xx<", ">f<", ">x<")));
	// Three lines (header and two rows) prove the second row was not taken for a duplicate of the
	// first.
	assertEquals(3, Files.readAllLines(dir.resolve("lab.dat"), StandardCharsets.UTF_8).size());
    }

    @Test
    public void groupValuesAreWrittenUnderTheGroupsName() throws Exception
    {
	SpssCore core = new SpssCore("org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.impl.SimpleDao", dir.toString(), "lab");
	// The extra arguments place a value "serial" with the code SN-1 inside an observation group
	// "device".
	core.persistObservationContainerList(sample("1", "<ObservationValue Identifier=\"serial\">",
		"<ObservationGroup Identifier=\"device\"><ObservationValues><ObservationValue Identifier=\"serial\">",
		"SN-1</CodedValue><Timestamp>2020-01-01T10:00:00</Timestamp></ObservationValue>",
		"SN-1</CodedValue><Timestamp>2020-01-01T10:00:00</Timestamp></ObservationValue></ObservationValues></ObservationGroup>"));
	List<String> dat = Files.readAllLines(dir.resolve("lab.dat"), StandardCharsets.UTF_8);
	// A value inside a group gets a column named group.value, here "device.serial".
	int column = Arrays.asList(dat.get(0).split("\t", -1)).indexOf("device.serial");
	assertEquals("SN-1", dat.get(1).split("\t", -1)[column]);
    }
}

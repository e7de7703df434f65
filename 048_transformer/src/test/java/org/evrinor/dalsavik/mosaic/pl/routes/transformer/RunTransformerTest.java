/*
 * Runs RunTransformer with one route, csv, backed by CsvTransformer. Two semicolon-separated files
 * go in. The good file becomes observation XML, which is read back through XmlToDto to check
 * containers, persons, sources, values, timestamps and raw data. The bad file's ParseException is
 * expected under err/csv/ParseException. The route parameters name the person column and define
 * the source and one pattern.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.XmlToDto;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunTransformer with CsvTransformer: a CSV file with two rows becomes observation XML with one
 * container per row; a row with a bad timestamp lands in the error folder.
 */
public class RunTransformerTest {

	@Test
	public void csvToObservationXml(@TempDir Path dir) throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		// Header plus three data rows with CRLF endings and one empty line between case-1 and
		// case-2. Row case-3 has an empty timestamp cell, and 72,5 uses a decimal comma.
		Files.writeString(in.resolve("scale.csv"), "case;observation;pid;timestamp;weight;unit\r\n"
				+ "case-1;obs-1;P0001;2020-01-01T10:00:00;72,5;kg\r\n\r\ncase-2;obs-1;P0002;2020-01-02T11:00:00;80;kg\r\n"
				+ "case-3;obs-1;P0003;;70;kg\r\n");
		// LF endings and no pid column; the timestamp cell yesterday cannot be parsed.
		Files.writeString(in.resolve("bad.csv"), "case;observation;timestamp;weight\ncase-3;obs-1;yesterday;1\n");
		Path props = dir.resolve("transformer.properties");
		// The parameters are key=value pairs: person=pid names the person column, source and
		// version describe the source, and pattern.station=S1 yields a pattern with attribute
		// station and value S1.
		Files.writeString(props, String.join("\n", "exception.enabled=", "exception.default.to=file:" + dir + "/err", "transformer.enabled=csv",
				"transformer.csv.assembly=file:" + in, "transformer.csv.to=file:" + dir + "/out", "transformer.makeReport=true",
				"transformer.csv.classname=org.evrinor.dalsavik.mosaic.pl.dsa.extrans.transformer.CsvTransformer", "transformer.csv.parameter.1=person=pid",
				"transformer.csv.parameter.2=source=scale", "transformer.csv.parameter.3=version=1.0", "transformer.csv.parameter.4=pattern.station=S1"));

		RunTransformer.main(props.toString(), "-di", "3");

		// The output keeps the input's name, scale.csv, though it holds XML.
		ObservationContainerListDTO list = XmlToDto.convert(Files.readString(dir.resolve("out/scale.csv")));
		// Three containers for three data rows; the empty line yields none.
		assertEquals(3, list.getObservationContainers().size());
		// an empty timestamp cell leaves the timestamp unset
		assertNull(((ObservationValueElementValueDTO) list.getObservationContainers().get(2).getValues().get(0)).getTimestamp());
		ObservationContainerDTO second = list.getObservationContainers().get(1);
		// The case, observation and pid columns fill the case id, the observation id and the
		// person id of the container.
		assertEquals(List.of("case-2", "obs-1", "P0002"), List.of(second.getObservation().getCaseId(), second.getObservation().getObservationId(),
				second.getPersons().get(0).getPersonID()));
		assertEquals(List.of("scale", "1.0", "station", "S1"), List.of(second.getSources().get(0).getName(), second.getSources().get(0).getVersion(),
				second.getSources().get(0).getPatterns().get(0).getAttribute(), second.getSources().get(0).getPatterns().get(0).getValue()));
		// the role columns are no values; each value refers to the source of its own row
		assertEquals(List.of("weight", "unit"), second.getValues().stream().map(ObservationValueElementAbstractDTO::getIdentifier).collect(Collectors.toList()));
		ObservationValueElementValueDTO weight = (ObservationValueElementValueDTO) second.getValues().get(0);
		// The value stays the cell text 80, and its category is OBSERVATION_VALUE.
		assertEquals(List.of("weight", "80", "OBSERVATION_VALUE"), List.of(weight.getItemName(), weight.getValue(), weight.getCategory().name()));
		// assertSame: the value points at the very source object of its container, not at an equal
		// copy.
		assertSame(second.getSources().get(0), weight.getObservationSourceRef());
		// Timestamp.valueOf reads the time in the JVM's default zone, so the expected instant is
		// 2020-01-02T11:00:00 taken as local time.
		assertEquals(java.sql.Timestamp.valueOf("2020-01-02 11:00:00").getTime(), weight.getTimestamp().getTime());
		// The identifier counts physical lines, the empty one included: header 1, case-1 2, empty
		// 3, case-2 4, giving scale.csv:4. The raw data is that line without its CRLF.
		assertEquals(List.of("scale.csv:4", "case-2;obs-1;P0002;2020-01-02T11:00:00;80;kg"), List.of(second.getRawData().getIdentifier(),
				second.getRawData().getRawData()));

		assertTrue(Files.readString(dir.resolve("err/csv/ParseException/bad.csv.exception")).startsWith("java.text.ParseException"));
	}
}

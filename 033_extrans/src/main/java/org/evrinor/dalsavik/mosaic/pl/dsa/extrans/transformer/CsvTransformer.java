package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.transformer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationRawDataDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementCategoryDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper.CsvImportRecordDTO;

/**
 * Transforms CSV text whose first line is the header (a whole file, or one row with its header as
 * the dispatcher's CsvSplitter writes it). Each further line becomes a {@link CsvImportRecordDTO}
 * and from it one {@link ObservationContainerDTO}. Parameters are "key=value": {@code delimiter}
 * (default ;), the columns {@code case}, {@code observation}, {@code person} and {@code timestamp}
 * (default: the key itself) with {@code dateformat} (default yyyy-MM-dd'T'HH:mm:ss), the source's
 * {@code source} name (default csv) and {@code version}, and {@code pattern.[attribute]=[value]}
 * for the source's patterns. Every other column becomes a value (identifier and item name = the
 * column). Quotes are not interpreted.
 */
public class CsvTransformer extends GenericTransformer {

	private static final Logger logger = Logger.getLogger(CsvTransformer.class);

	private final Map<String, String> options = new LinkedHashMap<String, String>();

	public CsvTransformer() {
		options.put("delimiter", ";");
		options.put("case", "case");
		options.put("observation", "observation");
		options.put("person", "person");
		options.put("timestamp", "timestamp");
		options.put("dateformat", "yyyy-MM-dd'T'HH:mm:ss");
		options.put("source", "csv");
	}

	public CsvTransformer(String[] parameter) {
		this();
		for (String p : parameter) {
			if (p.indexOf('=') < 1)
				throw new IllegalArgumentException("expected key=value: " + p);
			options.put(p.substring(0, p.indexOf('=')).trim(), p.substring(p.indexOf('=') + 1));
		}
	}

	@Override
	public ObservationContainerListDTO whole_transform(InputStream in, String identifier) throws Exception {
		ObservationContainerListDTO list = new ObservationContainerListDTO();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String delimiter = Pattern.quote(options.get("delimiter"));
		String line = reader.readLine();
		if (line == null)
			throw new Exception("no header line: " + identifier);
		String[] header = line.split(delimiter, -1);
		long lineNumber = 1;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			if (line.trim().length() == 0)
				continue;
			String[] cells = line.split(delimiter, -1);
			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length; i++)
				values.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
			list.add(toContainer(new CsvImportRecordDTO(lineNumber, values), line, identifier));
		}
		if (makeReport)
			logger.info(identifier + ": " + list.getObservationContainers().size() + " row(s) transformed");
		return list;
	}

	/** one container of the row; the raw data is the line, identified by [identifier]:[line number] */
	private ObservationContainerDTO toContainer(CsvImportRecordDTO record, String line, String identifier) throws Exception {
		Map<String, String> row = new LinkedHashMap<String, String>(record.getValues());
		ObservationContainerDTO container = new ObservationContainerDTO();
		ObservationDTO observation = new ObservationDTO();
		observation.setCaseId(row.remove(options.get("case")));
		observation.setObservationId(row.remove(options.get("observation")));
		container.setObservation(observation);

		String pid = row.remove(options.get("person"));
		List<ObservationPersonDTO> persons = new ArrayList<ObservationPersonDTO>();
		if (pid != null) {
			ObservationPersonDTO person = new ObservationPersonDTO();
			person.setPersonID(pid);
			persons.add(person);
		}
		container.setPersons(persons);

		String time = row.remove(options.get("timestamp"));
		Date timestamp = time == null || time.length() == 0 ? null : new SimpleDateFormat(options.get("dateformat")).parse(time);

		ObservationSourceDTO source = new ObservationSourceDTO();
		// XML ids are unique within the document, so the line number is part of the id
		source.setId("src" + record.getLineNumber());
		source.setName(options.get("source"));
		source.setVersion(options.get("version"));
		List<ObservationSourcePatternDTO> patterns = new ArrayList<ObservationSourcePatternDTO>();
		for (Map.Entry<String, String> option : options.entrySet()) {
			if (option.getKey().startsWith("pattern.")) {
				ObservationSourcePatternDTO pattern = new ObservationSourcePatternDTO();
				pattern.setAttribute(option.getKey().substring("pattern.".length()));
				pattern.setValue(option.getValue());
				patterns.add(pattern);
			}
		}
		source.setPatterns(patterns);
		List<ObservationSourceDTO> sources = new ArrayList<ObservationSourceDTO>();
		sources.add(source);
		container.setSources(sources);

		List<ObservationValueElementAbstractDTO> values = new ArrayList<ObservationValueElementAbstractDTO>();
		for (Map.Entry<String, String> cell : row.entrySet()) {
			ObservationValueElementValueDTO value = new ObservationValueElementValueDTO();
			value.setIdentifier(cell.getKey());
			value.setItemName(cell.getKey());
			value.setValue(cell.getValue());
			value.setCodedValue(cell.getValue());
			value.setCategory(ObservationValueElementCategoryDTO.OBSERVATION_VALUE);
			value.setTimestamp(timestamp);
			value.setObservationSourceRef(source);
			values.add(value);
		}
		container.setValues(values);

		ObservationRawDataDTO rawData = new ObservationRawDataDTO();
		rawData.setIdentifier(identifier + ":" + record.getLineNumber());
		rawData.setRawData(line);
		container.setRawData(rawData);
		return container;
	}
}

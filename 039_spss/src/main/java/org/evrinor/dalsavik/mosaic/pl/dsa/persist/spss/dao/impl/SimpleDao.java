/*
 * Turns one observation container into one row of a tab-delimited .dat file plus SPSS syntax
 * (.sps) that describes its columns. persistObservationContainer picks the data file name, checks
 * that it stays inside the output directory and loads any existing .sps so earlier variable types
 * are known. It then fills five fixed columns and walks the value tree recursively before handing
 * the row to persistObject. The fixed-column getters record the identifiers they consume in
 * readedValues, and setValues skips those identifiers, so the getters must run first. Code lists
 * are cached per DAO instance, keyed by dotted path, across calls.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.impl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.AbstractDao;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model.SimpleData;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model.SimpleSpss;

public class SimpleDao extends AbstractDao {
	/**
	 * A configured name of null or WILDCARD_INPUT names the file after the raw data identifier.
	 * WILDCARD_DEVICE names it from the patterns of the first real source. Any other name is used
	 * as given, with ".dat" appended.
	 */
	public final static String WILDCARD_INPUT = "%input%";
	public final static String WILDCARD_DEVICE = "%device%";
	/**
	 * Set anew on each persist call from the row being built. It holds the identifiers the
	 * fixed-column getters have already placed in a column.
	 */
	private List<String> readedValues = null;
	/**
	 * Keyed by dotted identifier and kept for the life of the DAO. Once a key is stored, even with
	 * a null list, the code list is not fetched again.
	 */
	private Map<String, Map<String, String>> codeListCaches = new HashMap<String, Map<String, String>>();
	/**
	 * Accepts yyyy-mm-dd, dd.mm.yyyy or mm/dd/yyyy, optionally surrounded by spaces. The named
	 * groups tell getPatientBirthday which form matched.
	 */
	private Pattern dateTypePattern = Pattern.compile("^ *((?<ymd>(?<ymdy>[0-9]{4})-(?<ymdm>[0-9]{2})-(?<ymdd>[0-9]{2}))|(?<dmy>(?<dmyd>[0-9]{2})\\.(?<dmym>[0-9]{2})\\.(?<dmyy>[0-9]{4}))|(?<mdy>(?<mdym>[0-9]{2})\\/(?<mdyd>[0-9]{2})\\/(?<mdyy>[0-9]{4}))) *$", Pattern.MULTILINE);
	public SimpleDao(File dir, String fileName) {
		super(dir, fileName);
	}

	@Override
	public DSAPersistCategory persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
		SimpleData data = new SimpleData();

		// Can be null when the device wildcard finds no usable source; requireInsideDir and the
		// .sps read both skip null.
		String dataFileName = generateDataFileName(obsCont);
		requireInsideDir(dataFileName);
		data.setFileName(dataFileName);
		// New identifiers are later appended after these existing columns, so earlier column
		// positions stay fixed.
		data.setColumnNames(getColumnNamesByDataFile(dataFileName));

		data.setMetadata(new SimpleSpss());
		SimpleSpss meta = (SimpleSpss) data.getMetadata();
		if (dataFileName != null) {
			try {
				// The existing .sps file is read first so variable types from earlier rows are known.
				// If there is no name, or the file is missing or unreadable, meta stays as newly
				// constructed.
				meta.readFromContent(
					new String(
						Files.readAllBytes(Paths.get(this.dir.getPath() + File.separatorChar + dataFileName.replace(".dat", ".sps"))),
						StandardCharsets.UTF_8
					)
				);
			} catch (IOException e) {
			}
		}

		// Set after the read, so the current name and a tab delimiter override whatever the read
		// content may have set.
		meta.setFileName(dataFileName);
		meta.setDelimiter("\\t");

		// The same list object is shared with data, so identifiers added by the getters are
		// visible to setValues.
		this.readedValues = data.getReadedValues();

		// Each getter also registers its variable in meta, with or without a value.
		data.setValue(data.getIndexOfColumnName("STUDY_ID"), getStudyId(obsCont, meta));
		data.setValue(data.getIndexOfColumnName("OBSERVATIO_DATETIME"), getDateTime(obsCont, meta));
		data.setValue(data.getIndexOfColumnName("PATIENT_ID"), getPatientId(obsCont, meta));
		data.setValue(data.getIndexOfColumnName("PATIENT_GENDER"), getPatientGender(obsCont, meta));
		data.setValue(data.getIndexOfColumnName("PATIENT_BIRTHDAY"), getPatientBirthday(obsCont, meta));
		setValues(obsCont.getValues(), data, meta, "");

		return persistObject(data);
	}

	/**
	 * Resolves the name against the absolute, normalized directory. It rejects a name that escapes
	 * the directory, for example "a/../../b.dat", or one that resolves to the directory itself. A
	 * null name passes.
	 */
	private void requireInsideDir(String dataFileName) {
		if (dataFileName == null) {
			return;
		}
		Path base = this.dir.toPath().toAbsolutePath().normalize();
		Path target = base.resolve(dataFileName).normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IllegalArgumentException("data file name leads outside of the output directory: " + dataFileName);
		}
	}

	/**
	 * Uses the first source that is neither a pseudo source nor has an id starting with "@", and
	 * returns its first pattern value. Either way, STUDY_ID is registered as A20.
	 */
	private String getStudyId(ObservationContainerDTO obsCont, SimpleSpss meta) {
		for (ObservationSourceDTO source : obsCont.getSources()) {
			if (!source.isPseudoSource() && !source.getId().startsWith("@")) {
				// set metadata
				meta.setField("STUDY_ID", "A20", "Studien-Bezeichner", null, null);
				return source.getPatterns().get(0).getValue();
			}
		}
		// the .dat always carries the static columns, so the .sps lists them too
		meta.setField("STUDY_ID", "A20", "Studien-Bezeichner", null, null);
		return "";
	}

	/**
	 * Formats the first value element that has a timestamp as day without a leading zero,
	 * two-digit month, four-digit year and 24-hour time. If formatting throws, the search moves on
	 * to the next element.
	 */
	private String getDateTime(ObservationContainerDTO obsCont, SimpleSpss meta) {
		for (ObservationValueElementAbstractDTO value : obsCont.getValues()) {
			if (value instanceof ObservationValueElementValueDTO) {
				if (((ObservationValueElementValueDTO)value).getTimestamp() != null) {
					try {
						// set metadata
						meta.setField(
							"OBSERVATIO_DATETIME",
							"DATETIME20",
							"Studien-Zeitpunkt",
							null,
							null
						);
						return new SimpleDateFormat("d-MM-yyyy HH:mm:ss").format(((ObservationValueElementValueDTO)value).getTimestamp());
					} catch (Exception e) {
					}
				}
			}
		}
		meta.setField("OBSERVATIO_DATETIME", "DATETIME20", "Studien-Zeitpunkt", null, null);
		return "";
	}

	/**
	 * The patient is the first person whose data dictionary URL ends with "/person/patient".
	 */
	private String getPatientId(ObservationContainerDTO obsCont, SimpleSpss meta) {
		for (ObservationPersonDTO person : obsCont.getPersons()) {
			if (person.getDataDictionaryRef().getUniformResourceLocator().endsWith("/person/patient")) {
				// set metadata
				meta.setField("PATIENT_ID", "A15", "Patienten-ID", null, null);
				return person.getPersonID();
			}
		}
		meta.setField("PATIENT_ID", "A15", "Patienten-ID", null, null);
		return "";
	}

	private String getPatientGender(ObservationContainerDTO obsCont, SimpleSpss meta) {
		for (ObservationValueElementAbstractDTO value : obsCont.getValues()) {
			if (value instanceof ObservationValueElementValueDTO) {
				if (((ObservationValueElementValueDTO)value).getIdentifier().equals("patient.gender")) {
					// set metadata
					meta.setField(
						"PATIENT_GENDER",
						"A8",
						"Patienten-Geschlecht",
						null,
						null
					);
					// Recording the identifier keeps setValues from also writing the gender under
					// its own column.
					this.readedValues.add(value.getIdentifier());
					return ((ObservationValueElementValueDTO)value).getValue();
				}
			}
		}
		meta.setField("PATIENT_GENDER", "A8", "Patienten-Geschlecht", null, null);
		return "";
	}

	/**
	 * Normalizes a recognized "patient.birthyear" value to dd.mm.yyyy with type EDATE10; for
	 * example, 2000-01-31 becomes 31.01.2000. Text that does not match is returned unchanged with
	 * type A11, and its identifier is not recorded, so setValues also writes it under its own
	 * column.
	 */
	private String getPatientBirthday(ObservationContainerDTO obsCont, SimpleSpss meta) {
		for (ObservationValueElementAbstractDTO value : obsCont.getValues()) {
			if (value instanceof ObservationValueElementValueDTO) {
				if (((ObservationValueElementValueDTO)value).getIdentifier().equals("patient.birthyear")) {
					String dateStr = ((ObservationValueElementValueDTO)value).getValue();
					Matcher matcher = dateTypePattern.matcher(dateStr);
					if (matcher.find()) {
						// set metadata
						meta.setField(
							"PATIENT_BIRTHDAY",
							"EDATE10",
							"Patienten-Geburtstag",
							null,
							null
						);
						this.readedValues.add(value.getIdentifier());

						if (matcher.group("dmy") != null) {
							// A dd.mm.yyyy value is already in the target form, so the original
							// string is returned, surrounding spaces included.
							return dateStr;
						}
						if (matcher.group("mdy") != null) {
							return matcher.group("mdyd") + "." + matcher.group("mdym") + "." + matcher.group("mdyy");
						}
						if (matcher.group("ymd") != null) {
							return matcher.group("ymdd") + "." + matcher.group("ymdm") + "." + matcher.group("ymdy");
						}
					} else {
						// set metadata
						meta.setField(
							"PATIENT_BIRTHDAY",
							"A11",
							"Patienten-Geburtstag",
							null,
							null
						);
						return dateStr;
					}
				}
			}
		}
		// without a value a type read from the .sps stays
		if (!meta.getVariables().containsKey("PATIENT_BIRTHDAY")) {
			meta.setField("PATIENT_BIRTHDAY", "EDATE10", "Patienten-Geburtstag", null, null);
		}
		return "";
	}

	/**
	 * Builds dotted identifiers from the group path; for example, child "hb" under group "lab"
	 * becomes "lab.hb". Groups recurse with the longer path, and value elements already consumed
	 * by a getter are skipped.
	 */
	private void setValues(List<ObservationValueElementAbstractDTO> values, SimpleData data, SimpleSpss meta, String path) {
		for (ObservationValueElementAbstractDTO value : values) {
			String identifier = (path.length() == 0 ? "" : path + ".") + value.getIdentifier();

			if (value instanceof ObservationValueElementValueDTO && !this.readedValues.contains(value.getIdentifier())) {
				if (!this.codeListCaches.containsKey(identifier)) {
					this.codeListCaches.put(identifier, getCodeListFromDto((ObservationValueElementValueDTO)value));
				}
				List<String> missingList = new ArrayList<String>();
				if (this.codeListCaches.containsKey(identifier) && this.codeListCaches.get(identifier) != null && !this.codeListCaches.get(identifier).isEmpty()) {
					for (Map.Entry<String, String> item : this.codeListCaches.get(identifier).entrySet()) {
						try {
							// Numeric codes above 99900 count as missing values: "99901" is kept,
							// "5" is not, and non-numeric keys fail to parse and are ignored.
							Integer missingInt = Integer.parseInt(item.getKey());
							if (missingInt > 99900) missingList.add(item.getKey());
						} catch (Exception e) {
						}
					}
				}

				String label = getLabelFromDto((ObservationValueElementValueDTO)value);
				String oldSpssType = null;
				// If the .sps already held a different type for this identifier, the old and new
				// types are merged through getBetterSpssType instead of the new one simply
				// replacing it.
				String newSpssType = getSpssType(((ObservationValueElementValueDTO)value).getValue());
				if (meta.getVariables() != null && meta.getVariables().get(identifier) != null && !meta.getVariables().get(identifier).equals(newSpssType)) {
					oldSpssType = meta.getVariables().get(identifier);
					newSpssType = getBetterSpssType(oldSpssType, newSpssType);
				}
				// set metadata
				meta.setField(
					identifier,
					newSpssType,
					label,
					this.codeListCaches.get(identifier),
					missingList
				);

				// A new identifier is appended only once, so the index lookup below finds it.
				data.addColumnName(identifier);
				data.setValue(
					data.getIndexOfColumnName(identifier),
					((ObservationValueElementValueDTO)value).getValue().replace("\n", "\\n").replace("\"", "'")
				);
			} else if (value instanceof ObservationValueElementGroupDTO) {
				setValues(value.getChildValues(), data, meta, identifier);
			}
		}
	}

	/**
	 * Returns the STUDY_ID value, then "_", then the MD5 hex of the sorted column names, each
	 * lowercased, trimmed and prefixed with DELIMITER, then ".dat". Sorting makes the hash
	 * independent of column order, so the same set of columns always yields the same name.
	 */
	public String generateFileName(SimpleData data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		List<String> sortedColumnNames = new ArrayList<String>(data.getColumnNames());
		Collections.sort(sortedColumnNames);

		String concatedColumnNames = "";
		for (String columnName : sortedColumnNames) {
			concatedColumnNames += DELIMITER + columnName.toLowerCase().trim();
		}

		String fileName = data.getValue(data.getIndexOfColumnName("STUDY_ID"));
		fileName += "_" + DigestUtils.md5Hex(concatedColumnNames) + ".dat";

		return fileName;
	}

	public String generateDataFileName(ObservationContainerDTO obsCont) {
		if (this.fileName == null || this.fileName.equals(WILDCARD_INPUT)) {
			return obsCont.getRawData().getIdentifier() + ".dat";
		} else if (this.fileName.equals(WILDCARD_DEVICE) && obsCont != null && obsCont.getSources() != null && obsCont.getSources().size() > 0) {
			for (ObservationSourceDTO source : obsCont.getSources()) {
				if (!source.isPseudoSource() && !source.getId().startsWith("@")) {
					String fileName = "";
					for (ObservationSourcePatternDTO sourcePatternDto : source.getPatterns()) {
						// Joins the trimmed pattern values with "_"; for example, patterns "x "
						// and "y" give "x_y.dat".
						fileName += (fileName == "" ? "" : "_") + sourcePatternDto.getValue().trim();
					}
					return fileName + ".dat";
				}
			}
			// Reached when every source is a pseudo source or has an id starting with "@".
			return null;
		} else {
			return this.fileName + ".dat";
		}
	}
}

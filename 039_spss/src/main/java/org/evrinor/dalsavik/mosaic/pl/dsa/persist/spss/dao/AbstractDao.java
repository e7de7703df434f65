package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model.AbstractData;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model.AbstractSpss;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model.RewriteData;

/**
 * Writes rows as tab-delimited UTF-8 data files (.dat), each with an SPSS metadata file (.sps) of
 * the same base name. Per data file name it keeps one open writer, the File and the MD5 hashes of
 * the rows already on disk, so repeated rows are not written twice.
 */
public abstract class AbstractDao {
    public static final String DATA_FILE_SUFFIX = ".dat";
    public static final String META_FILE_SUFFIX = ".sps";

    // TAB as column delimiter, CSVReader and CSVWriter support only one character as delimiter
    public static final char DELIMITER = "\t".charAt(0);

    // TAB delimiter as regular expression
    public static final String DELIMITER_STRING = "\\t";

    public static final String VALUE_TYPE_NAME_NUM = "num";
    public static final String VALUE_TYPE_NAME_NDEC = "numdec";
    public static final String VALUE_TYPE_NAME_PCT = "percent";
    public static final String VALUE_TYPE_NAME_DOT = "dot";
    public static final String VALUE_TYPE_NAME_DDEC = "dotdec";
    public static final String VALUE_TYPE_NAME_DATE = "date";
    public static final String VALUE_TYPE_NAME_DTIME = "dtime";
    public static final String VALUE_TYPE_NAME_EDATE = "edate";
    public static final String VALUE_TYPE_NAME_SDATE = "sdate";
    public static final String VALUE_TYPE_NAME_ADATE = "adate";
    public static final String VALUE_TYPE_NAME_TIME = "time";

    protected Logger logger = Logger.getLogger(this.getClass());

    protected File dir = null;
    protected String fileName = null;

    /**
     * All three maps are keyed by data file name and are filled together in getWriter. writeData
     * expects fileMap and dataMap to hold an entry for its file, so getWriter must run first.
     */
    protected Map<String, CSVWriter> writerMap = new HashMap<String, CSVWriter>();
    protected Map<String, File> fileMap = new HashMap<String, File>();

    // data file name, hash values of the persisted data rows
    protected Map<String, List<String>> dataMap = new HashMap<String, List<String>>();

    // SPSS enumeration
    private Pattern spssTypePattern = Pattern.compile("^(?<type>[A-Z]+)(?<len>[0-9]+)(\\.(?<dec>[0-9]+))?$");

    // heuristic enumeration
    private Pattern valueTypePattern = Pattern.compile("^ *"
                                                       + "((?<" + VALUE_TYPE_NAME_NUM + ">[0-9]*(\\.(?<" + VALUE_TYPE_NAME_NDEC + ">[0-9]+))?(?<" + VALUE_TYPE_NAME_PCT + ">%)?)"
                                                       + "|(?<" + VALUE_TYPE_NAME_DOT + ">[0-9]{1,3}(\\.[0-9]{3})*,(?<" + VALUE_TYPE_NAME_DDEC + ">[0-9]+))"
                                                       + "|(?<" + VALUE_TYPE_NAME_DATE + ">(0?[1-9]|[12][0-9]|3[01])-[a-zA-Z]{3}-[12][0-9]{3}"
                                                       + "( (?<" + VALUE_TYPE_NAME_DTIME + ">([01][0-9]|2[0-3]):[0-5][0-9](:[0-5][0-9])?))?)"
                                                       + "|(?<" + VALUE_TYPE_NAME_EDATE + ">(0?[1-9]|[12][0-9]|3[01])\\.(0?[1-9]|1[0-2])\\.[12][0-9]{3})"
                                                       + "|(?<" + VALUE_TYPE_NAME_SDATE + ">[12][0-9]{3}\\/(0?[1-9]|1[0-2])\\/(0?[1-9]|[12][0-9]|3[01]))"
                                                       + "|(?<" + VALUE_TYPE_NAME_ADATE + ">(0?[1-9]|1[0-2])\\/(0?[1-9]|[12][0-9]|3[01])\\/[12][0-9]{3})"
                                                       + "|(?<" + VALUE_TYPE_NAME_TIME + ">([01][0-9]|2[0-3]):[0-5][0-9](:[0-5][0-9])?)"
                                                       + ") *$"
                                                       , Pattern.MULTILINE);

    /**
     * Constructor
     * @param dir - output directory
     * @param fileName - output file name
     */
    public AbstractDao(File dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    /**
     * Create writer in order to write a data row into output file ( = table in SPSS)
     * The type of the output file depends on the data object to be persisted
     * @param fileName
     * @return
     * @throws DSAException
     */
    protected CSVWriter getWriter(String fileName) throws DSAException {
        // A cached writer is returned as it is. The file is not reread, and the hashes collected
        // when it was opened stay in use.
        if (writerMap.containsKey(fileName)) {
            return writerMap.get(fileName);
        }
        CSVWriter writer = null;
        File file = new File(dir.getPath() + File.separatorChar + fileName);
        // This is checked before FileOutputStream creates the file, because afterwards the file
        // always exists and the BOM would never be written.
        Boolean fileExists = file.exists();

        // open for writing file
        fileMap.put(fileName, file);
        try {
            // append = true
            // CSVWriter use OutputStreamWriter by this configuration
            FileOutputStream fileOut = new FileOutputStream(file, true);
            OutputStreamWriter fileWriter = new OutputStreamWriter(fileOut, "UTF-8");
            if (!fileExists) {
                // Add the BOM marker to the file for UTF-8
                fileWriter.write("\uFEFF");
            }

            // configuration: delimiter, no quotation, line feed as line end
            writer = new CSVWriter(fileWriter, DELIMITER, CSVWriter.NO_QUOTE_CHARACTER, "\n");
        } catch (IOException e) {
            throw new DSAException(1, "cannot create writer", e);
        }

        // open for reading and close file and 
        // generate data hash map in order to compare the values with new data in order to avoid duplicates 
        generateDataMap(fileName);

        // store writer opened file for writing (actual value) 
        writerMap.put(fileName, writer);

        // By now every existing line, including the header, is hashed into dataMap. writeData
        // decides on the header by the file length on disk, so a flush before the first row would
        // suppress the header line.
        return writer;
    }

    /**
     * Create the SPSS metadata file
     * @param meta
     * @param force
     * @throws DSAException
     */
    protected void generateMetadataFile(AbstractSpss meta, boolean force) throws DSAException {
        File d = new File(dir.getPath());
        if (!d.exists()) {
            d.mkdirs();
        }

        // The metadata name is derived from the data name, e.g. "lab.dat" becomes "lab.sps".
        File file = new File(dir.getPath() + File.separatorChar + meta.getFileName().replace(DATA_FILE_SUFFIX, META_FILE_SUFFIX));

        // The stream below opens in append mode, so a forced rewrite must delete first or the new
        // content would follow the old.
        if (force && file.exists()) {
            file.delete();
        }
        // Without force an existing metadata file is left untouched, even if the metadata has
        // changed.
        if (force || !file.exists()) {
            try {
                FileOutputStream fileOut = new FileOutputStream(file, true);

                // Add the BOM marker to the file for UTF-8
                byte bom[] = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
                fileOut.write(bom);
                // The three BOM bytes are flushed so they precede the content written through the
                // PrintWriter.
                fileOut.flush();

                PrintWriter writer = new PrintWriter(new OutputStreamWriter(fileOut, StandardCharsets.UTF_8));
                writer.print(meta.generateContent());
                writer.close();
            } catch (FileNotFoundException e) {
                throw new DSAException(1, "cannot create metadata-file", e);
            } catch (IOException e) {
                throw new DSAException(1, "cannot create metadata-file", e);
            }

        }
    }

    /**
     * Write all hash values of all observation data into hash map from existing data file 
     * @param fileName
     */
    protected void generateDataMap(String fileName) {
        try {
            List<String> values = new ArrayList<String>();
            File file = new File(dir.getPath() + File.separatorChar + fileName);
            if (file.exists()) {
                Reader fileReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                // '\0' as quote character makes quotes in values plain text, matching the writer's
                // NO_QUOTE_CHARACTER.
                CSVReader reader = new CSVReader(fileReader, DELIMITER, '\0');
                String[] nextLine = null;
                while ((nextLine = reader.readNext()) != null) {
                    values.add(DigestUtils.md5Hex(StringUtils.join(nextLine, DELIMITER)));
                }
                reader.close();
            }
            // A missing file gives an empty list, so every row counts as new.
            dataMap.put(fileName, values);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read the column names from an existing data file 
     * @param dataFileName
     * @return column names
     */
    public List<String> getColumnNamesByDataFile(String dataFileName) {
        // Returns an empty list if the file is missing or empty. Only the first line is read.
        List<String> columnNames = new ArrayList<String>();
        try {
            File file = new File(dir.getPath() + File.separatorChar + dataFileName);
            if (file.exists()) {
                FileReader fileReader = new FileReader(file);
                CSVReader reader = new CSVReader(fileReader, DELIMITER, '\0');
                String[] line = null;
                if ((line = reader.readNext()) != null) {
                    for (String column : line) {
                        if (column.startsWith("\uFEFF")) {
                            column = column.substring(1);
                        }
                        columnNames.add(column);
                    }
                }
                reader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return columnNames;
    }

    /**
     * Analyze the provided value of an observation data and generates abstract SPSS type for column metadata 
     * @param value
     * @return abstract SPSS type
     */
    public String getSpssType(String value) {
        // no value or no information for SPSS type 
        String type = "A1";
        if ((value != null) && (value.length() > 0)) {
            Matcher matcher = valueTypePattern.matcher(value);
            if (matcher.find()) {
                // Widths count the whole matched text, including '.', ',' and '%' but not
                // surrounding spaces. Examples: "12.50%" gives PCT6.2, "1234.5" gives COMMA6.1,
                // "42" gives COMMA2, "1.234,56" gives DOT8.2, "05-Mar-2020 14:30" gives DATETIME17
                // and "12:30" gives TIME5. Date-only formats have a fixed width, so "1.2.2020"
                // still gives EDATE10. Text that fits no alternative, e.g. "abc", gives A3.
                if ((matcher.group(VALUE_TYPE_NAME_NUM) != null) && (matcher.group(VALUE_TYPE_NAME_NDEC) != null) && (matcher.group(VALUE_TYPE_NAME_PCT) != null)) {
                    // SPSS percent
                    type = "PCT" + matcher.group(VALUE_TYPE_NAME_NUM).length() + "." + matcher.group(VALUE_TYPE_NAME_NDEC).length();
                }
                else if ((matcher.group(VALUE_TYPE_NAME_NUM) != null) && (matcher.group(VALUE_TYPE_NAME_PCT) != null)) {
                    // SPSS percent
                    type = "PCT" + matcher.group(VALUE_TYPE_NAME_NUM).length();
                }
                else if ((matcher.group(VALUE_TYPE_NAME_NUM) != null) && (matcher.group(VALUE_TYPE_NAME_NDEC) != null)) {
                    // SPSS number with comma as digit separator and dot as decimal separator 
                    type = "COMMA" + matcher.group(VALUE_TYPE_NAME_NUM).length() + "." + matcher.group(VALUE_TYPE_NAME_NDEC).length();
                }
                else if (matcher.group(VALUE_TYPE_NAME_NUM) != null) {
                    // SPSS number with comma as digit separator and dot as decimal separator 
                    type = "COMMA" + matcher.group(VALUE_TYPE_NAME_NUM).length();
                }
                else if ((matcher.group(VALUE_TYPE_NAME_DOT) != null) && (matcher.group(VALUE_TYPE_NAME_DDEC) != null)) {
                    // SPSS number with dot as digit separator and comma as decimal separator 
                    type = "DOT" + matcher.group(VALUE_TYPE_NAME_DOT).length() + "." + matcher.group(VALUE_TYPE_NAME_DDEC).length();
                }
                else if ((matcher.group(VALUE_TYPE_NAME_DATE) != null) && (matcher.group(VALUE_TYPE_NAME_DTIME) != null)) {
                    // SPSS date-time
                    type = "DATETIME" + matcher.group(VALUE_TYPE_NAME_DATE).length();
                }
                else if (matcher.group(VALUE_TYPE_NAME_DATE) != null) {
                    // SPSS date-time
                    type = "DATE11";
                }
                else if (matcher.group(VALUE_TYPE_NAME_EDATE) != null) {
                    // SPSS date-time
                    type = "EDATE10";
                }
                else if (matcher.group(VALUE_TYPE_NAME_SDATE) != null) {
                    // SPSS date-time
                    type = "SDATE10";
                }
                else if (matcher.group(VALUE_TYPE_NAME_ADATE) != null) {
                    // SPSS date-time
                    type = "ADATE10";
                }
                else if (matcher.group(VALUE_TYPE_NAME_TIME) != null) {
                    // SPSS time
                    type = "TIME" + matcher.group(VALUE_TYPE_NAME_TIME).length();
                }
                else {
                    // SPSS alphanumeric (string)
                    type = "A" + value.length();
                }
            }
            else {
                // SPSS alphanumeric (string)
                type = "A" + value.length();
            }
        }
        return type;
    }

    /** 
     * Compare two abstract SPSS types and generates a best fit SPSS type 
     * e.g. SPSS enumeration:
     *             String A1-A32767
     *             Integer   F1-F40
     *             American currency                   DOLLAR1-DOLLAR40
     *             European number with decimal point  DOT1-DOT40
     *             European number with decimal comma  COMMA1-COMMA40
     *             Scientific notation                 E1-E40
     *             International currency              DOLLAR1-DOLLAR40
     *             Percentage                          PCT1-PCT40
     *          Date and time formats:
     *             Date and time    DATETIME, DATETIME17-DATETIME40
     *             Date             DATE8, DATE10-DATE40
     *             Month and year   MOYR6, MOYR8-MOYR40
     *             Quarter and year QYR6, QYR8-QYR40
     *             Week and year    WKYR6, WKYR8-WKYR40
     *             Month and day    MODAY5, MODAY6-MODAY40
     *             Sum of seconds   TIME, TIME5, TIME8-TIME 40
     *             Sum of days      DTIME, DTIME6-DTIME 40
     *             Day of week      WKDAY2, WKDAY3-WKDAY 40
     *             Month            MONTH3, MONTH5-MONTH 40
     * @param oldSpssType
     * @param newSpssType
     * @return abstract SPSS type (more exact SPSS type)
     */
    public String getBetterSpssType(String oldSpssType, String newSpssType) {
        // A null old type means no earlier value, so the new type is taken as it is. When the old
        // type is not null, newSpssType must not be null either, because it is passed to the
        // matcher.
        if ((oldSpssType == null) || oldSpssType.equals(newSpssType)) {
            // nothing to do
        } else {
            Matcher oldMatcher = spssTypePattern.matcher(oldSpssType);
            Matcher newMatcher = spssTypePattern.matcher(newSpssType);
            // A type without a width, e.g. "TIME", does not match here and falls through to
            // returning the new type.
            if (oldMatcher.find() && newMatcher.find()) {
                String oldType = oldMatcher.group("type");
                String newType = newMatcher.group("type");
                Integer oldLen = Integer.parseInt(oldMatcher.group("len"));
                Integer newLen = Integer.parseInt(newMatcher.group("len"));
                Integer oldDec = (oldMatcher.group("dec") == null) ? 0 : Integer.parseInt(oldMatcher.group("dec"));
                Integer newDec = (newMatcher.group("dec") == null) ? 0 : Integer.parseInt(newMatcher.group("dec"));

                // maximum of letters or digits
                if ((oldType.equals("A") && newType.equals("A")) || (!oldType.equals(newType))) {
                    // Differing type letters widen to a string wide enough for both, e.g. "PCT3"
                    // and "COMMA5" give A5, and "DATETIME17" and "A5" give A17.
                    return "A" + ((oldLen > newLen) ? oldLen : newLen);
                }
                else if ("_F_COMMA_DOT_PCT_".contains("_" + oldType + "_") && oldType.equals(newType)) {
                    // The underscores keep a type letter from matching inside another name, e.g.
                    // "C" inside "COMMA". The width is split into integer width and decimals
                    // (separator plus digits).
                    Integer oldLenTemp = oldLen - ((oldDec > 0) ? 1 + oldDec : 0);
                    Integer newLenTemp = newLen - ((newDec > 0) ? 1 + newDec : 0);
                    Integer decTemp = ((oldDec + newDec) > 0) ? ((oldDec > newDec) ? oldDec : newDec) + 1 : 0;
                    // Example: COMMA6.2 (integer width 3) and COMMA5.3 (integer width 1) give
                    // integer width 3 plus 1 + 3, i.e. COMMA7.3. COMMA3 and COMMA4.1 give
                    // COMMA5.1.
                    Integer lenTemp = ((oldLenTemp > newLenTemp) ? oldLenTemp : newLenTemp) + decTemp;
                    // length contains the integer digits, the decimal separator and the decimal digits
                    return "" + oldType + lenTemp + ((decTemp > 0) ? "." + (decTemp - 1) : "");
                }
            }
        }
        // Reached for equal types and for the same non-numeric type, e.g. TIME5 and TIME8 give
        // TIME8. A null new type or the text "null" becomes A1.
        return (newSpssType != null) && !newSpssType.equals("null") ? newSpssType : "A1";
    }

    /**
     * Persist a container of observation values
     * @param obsCont
     * @return the persist category of the operation
     * @throws DSAException
     */
    public abstract DSAPersistCategory persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException;

    /**
     * Persist a containers of observation values (one item = one data table)
     * @param obsContList
     * @return the persist category of the operation
     * @throws DSAException
     */
    public DSAPersistCategory persistObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
        // Reports persist if any container wrote a row. An empty list or all-duplicate rows give
        // already_persist.
        DSAPersistCategory result = DSAPersistCategory.already_persist;
        for (ObservationContainerDTO obsCont : obsContList.getObservationContainers()) {
            if (persistObservationContainer(obsCont) == DSAPersistCategory.persist) {
                result = DSAPersistCategory.persist;
            }
        }
        return result;
    }

    /**
     * Persist the data and create/change accordingly the metadata file
     * @param data
     * @return the persist category of the operation
     * @throws DSAException
     */
    public DSAPersistCategory persistObject(AbstractData data) throws DSAException {
        // Order matters: the metadata is written first, and on a column change the old rows are
        // copied into the new layout before the new row is written. The new row is then checked
        // against the hashes of the copied rows.
        String fileName = data.getFileName();
        CSVWriter writer = null;

        // (re)create or change the metadata file
        if (Files.exists(Paths.get(dir.getPath() + File.separatorChar + fileName.replace(DATA_FILE_SUFFIX, META_FILE_SUFFIX)))
            && data.getMetadata().isChanged()) {
            generateMetadataFile(data.getMetadata(), true);
            if (data.getMetadata().isChangedColumn()) {
                // change column or new column
                try {
                    // close writer
                    writerMap.get(fileName).close();
                } catch (Exception e) {
                    ;
                }
                // The close above swallows every exception, which also covers the case of no
                // cached writer. Dropping both entries makes the getWriter call in rewrite reopen
                // the file and rehash it.
                writerMap.remove(fileName);
                dataMap.remove(fileName);

                // change all existing values according to the new columns 
                rewrite(data);
            }
        } else {
            // create new metadata file or use old metadata file
            generateMetadataFile(data.getMetadata(), false);
        }

        // create/open existing writer for data file
        writer = getWriter(fileName);

        // write data row into data file
        return writeData(writer, data);
    }

    /**
     * Write data into file 
     * @param writer
     * @param data
     * @return the persist category of the operation
     * @throws DSAException
     */
    private DSAPersistCategory writeData(CSVWriter writer, AbstractData data) throws DSAException {
        try {
            String fileName = data.getFileName();
            String[] values = data.getValuesAsArray();
            String dataHash = DigestUtils.md5Hex(StringUtils.join(values, DELIMITER));
            // A row whose hash is known returns already_persist without writing. The header is
            // written only while the file on disk is still empty.
            if (dataMap.get(fileName).contains(dataHash)) {
                // do not persist the not changed data again  
            } else {
                // new data
                if (fileMap.get(fileName).length() == 0) {
                    // first line or first data in new file the column names
                    writer.writeNext(data.getColumnNamesAsArray());
                }
                // persist the changed data
                writer.writeNext(values);
                dataMap.get(fileName).add(dataHash);
                // Flushing each row keeps the file length check above correct for the next call.
                writer.flush();

                return DSAPersistCategory.persist;
            }
        } catch (IOException e) {
            throw new DSAException(1, "cannot persist data", e);
        }
        return DSAPersistCategory.already_persist;
    }

    /**
     * For the case of changed (new or deleted) columns copy the observation values with the new columns 
     * @param data
     * @throws DSAException
     */
    private void rewrite(AbstractData data) throws DSAException {
        String fileName = data.getFileName();
        String tempFileName = fileName + ".tmp";
        try {
            // rename old file 
            if (Files.exists(Paths.get(dir.getPath() + File.separatorChar + tempFileName))) {
                // remove older temp file
                Files.delete(Paths.get(dir.getPath() + File.separatorChar + tempFileName));
            }
            // Files.move without options fails if the target exists, hence the deletion above. The
            // data file must exist, otherwise this throws code 1.
            Files.move(Paths.get(dir.getPath() + File.separatorChar + fileName),
                       Paths.get(dir.getPath() + File.separatorChar + tempFileName));
        } catch (IOException e) {
            throw new DSAException(1, "cannot rename old data-file", e);
        }

        File file = new File(dir.getPath() + File.separatorChar + tempFileName);
        if (file.exists()) {
            Reader fileReader;
            try {
                fileReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            } catch (FileNotFoundException e) {
                throw new DSAException(1, "cannot open old data-file", e);
            }
            CSVReader reader = new CSVReader(fileReader, DELIMITER, '\0');
            // The data file was just moved away, so this opens a new file with a BOM and an empty
            // hash list. Rows that map to the same values after the column change are written
            // once.
            CSVWriter writer = getWriter(fileName);
            List<String> oldColumnNames = new ArrayList<String>();
            List<String> newColumnNames = data.getColumnNames();
            String[] nextLine = null;
            try {
                while ((nextLine = reader.readNext()) != null) {
                    // The first line of the old file is taken as its header. Its first column
                    // loses the BOM before use.
                    if (oldColumnNames.isEmpty()) {
                        // first line of the old file contains the column names
                        for (String column : nextLine) {
                            if (column.startsWith("\uFEFF")) {
                                column = column.substring(1);
                            }
                            oldColumnNames.add(column);
                        }
                    } else {
                        // change values and persist
                        RewriteData rewriteData = new RewriteData(nextLine, oldColumnNames, newColumnNames);
                        rewriteData.setFileName(fileName);
                        rewriteData.setMetadata(data.getMetadata());
                        // write the row of the data
                        writeData(writer, rewriteData);
                    }
                }
            } catch (IOException e) {
                throw new DSAException(1, "cannot read old data-file", e);
            }
            try {
                reader.close();
                // The temporary copy is removed only after every row has been copied. The new
                // writer stays cached for the getWriter call in persistObject.
                Files.delete(Paths.get(dir.getPath() + File.separatorChar + tempFileName));
            } catch (IOException e) {
                throw new DSAException(1, "cannot close or remove old data-file", e);
            }
        }
    }

    /**
     * Help method: the first language of the description of the element shortname 
     * @param value
     * @return the first language of the description of the element shortname
     */
    protected String getLabelFromDto(ObservationValueElementValueDTO value) {
        // Returns null without a container or without an element whose short name equals the
        // identifier. For a match, its language resource must be in the container and hold at
        // least one text.
        if ((value == null) || (value.getDataDictionaryRef() == null) || (value.getDataDictionaryRef().getDdContainer() == null)) {
            return null;
        }
        for (ElementDTO elemDto : value.getDataDictionaryRef().getDdContainer().getElements()) {
            if (elemDto.getShortName().equals(value.getIdentifier())) {
                return getLanguageResourceById(elemDto.getLanguageResource().getId(), value).getLanguageTextList().get(0).getValue();
            }
        }
        return null;
    }

    /**
     * Helper method for the first language resource of an element 
     * @param id
     * @param value
     * @return the first language resource of an element
     */
    private LanguageResourceDTO getLanguageResourceById(String id, ObservationValueElementValueDTO value) {
        for (LanguageResourceDTO languageResource : value.getDataDictionaryRef().getDdContainer().getLanguageResources()) {
            if (languageResource.getId().equals(id)) {
                return languageResource;
            }
        }
        return null;
    }

    /**
     * Help method: code list of the element shortname (coded value, first language of the decode)
     * @param value
     * @return code list of the element shortname (coded value, first language of the decode)
     */
    protected Map<String, String> getCodeListFromDto(ObservationValueElementValueDTO value) {
        // Returns null when the container has no code lists, when no element matches, or when the
        // element's code list id is not found.
        if ((value == null) || (value.getDataDictionaryRef() == null) || (value.getDataDictionaryRef().getDdContainer() == null)
            || (value.getDataDictionaryRef().getDdContainer().getCodeList() == null) || (value.getDataDictionaryRef().getDdContainer().getCodeList().size() == 0)) {
            return null;
        }
        String codeListId = null;
        for (ElementDTO elemDto : value.getDataDictionaryRef().getDdContainer().getElements()) {
            if (elemDto.getShortName().equals(value.getIdentifier())) {
                codeListId = elemDto.getCodeList().getId();
                break;
            }
        }
        if (codeListId == null) {
            return null;
        }
        List<CodeListItemDTO> codeListItemList = null;
        for (CodeListDTO codeListDto : value.getDataDictionaryRef().getDdContainer().getCodeList()) {
            if (codeListDto.getId().equals(codeListId)) {
                codeListItemList = codeListDto.getCodeListItemList();
                break;
            }
        }
        if (codeListItemList == null) {
            return null;
        }
        // The insertion order follows the item list. A repeated coded value keeps its first
        // position but takes the last decode.
        Map<String, String> codeList = new LinkedHashMap<String, String>();
        for (CodeListItemDTO codeListValue : codeListItemList) {
            codeList.put(codeListValue.getCodedValue(), getLanguageResourceById(codeListValue.getDecode().getId(), value).getLanguageTextList().get(0).getValue());
        }
        return codeList;
    }

}

package org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evrinor.dalsavik.mosaic.pl.convert.incoming.AbstractIncoming;
import org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl.helper.sheetreader.ReaderInterface;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeCategoryDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;

/**
 * This class offers methods to import a excel file into MoSaIC DataDictionary data model.
 *
 */
public class InSheetReader extends AbstractIncoming
{
	// static variable for sheetnames
	private static final String SHEET_NAME_ELEMENTS = "Elemente";
	/**
	 * These are exact sheet names. analyseMap requires the Elemente and CodeList sheets, while the
	 * AttributeType and Devices sheets are optional.
	 */
	private static final String SHEET_NAME_ELEMENT_TYPES = "ElementType";
	private static final String SHEET_NAME_ATTRIBUTE_TYPES = "AttributeType";
	private static final String SHEET_NAME_CODELIST = "CodeList";
	private static final String SHEET_NAME_DEVICES = "Devices";

	// static variable for column names
	private static final String COLUMN_ELEMENT_NAME = "element_name";
	/**
	 * Headers are compared with equals(), so they must match these strings exactly, including case
	 * and spelling, such as "software_manufactorer".
	 */
	private static final String COLUMN_PARENT_NAME = "parent_element_name";
	private static final String COLUMN_ORDER = "order_id";
	private static final String COLUMN_PUBDDREF_ID = "pubddref_id";
	private static final String COLUMN_VAR_NAME = "var_name";
	private static final String COLUMN_ELEMENT_TYPE_NAME = "element_type_name";
	private static final String COLUMN_ELEMENT_TYPE_CATEGORY = "category";
	private static final String COLUMN_ATTRIBUTE_TYPE_NAME = "attribute_type_name";
	private static final String COLUMN_ATTRIBUTE_TYPE_DEFAULT = "default_value";
	private static final String COLUMN_CODE_LIST_NAME = "code_list_name";
	private static final String COLUMN_CODE_LIST_TYPE = "code_list_type";
	private static final String COLUMN_CODE_LIST_VALUE = "coded_value";
	private static final String COLUMN_CODE_LIST_ORDER = "rank";

	private static final String COLUMN_DEVICE_NAME = "device_name";
	private static final String COLUMN_DEVICE_FULLNAME = "full_name";
	private static final String COLUMN_DEVICE_MANUFACTURER = "manufacturer";
	private static final String COLUMN_DEVICE_VERSION = "version";
	private static final String COLUMN_DEVICE_SOFTWARE_NAME = "software_name";
	private static final String COLUMN_DEVICE_SOFTWARE_MANUFACTURER = "software_manufactorer";
	private static final String COLUMN_DEVICE_SOFTWARE_VERSION = "software_version";

	// projecting columns
	private static final String COLUMN_LANGTEXT = "langtext\\[(.+)\\]";
	/**
	 * These patterns are applied with find(), not matches(), so the header only has to contain the
	 * form. The greedy group takes everything between the first "[" and the last "]":
	 * "langtext[ger]" gives "ger", and "attr[a][b]" gives "a][b".
	 */
	private static final String COLUMN_ATTRIBUTE = "attr\\[(.+)\\]";
	private static final String COLUMN_PATTERN = "pattern\\[(.+)\\]";

	private ElementDTO elementProject = null; // der root-knoten

	// pattern for regex analyse
	private Pattern patternLangtext = Pattern.compile(COLUMN_LANGTEXT);
	private Pattern patternAttribute = Pattern.compile(COLUMN_ATTRIBUTE);
	private Pattern patternPattern = Pattern.compile(COLUMN_PATTERN);

	// hashmap for codelists
	private Map<String, CodeListDTO> codeLists = new HashMap<String, CodeListDTO>();

	// hashmap for suplemental attributetypes
	private Map<String, AttributeTypeDTO> attrTypes = new HashMap<String, AttributeTypeDTO>();

	// hashmap for suplemental devices
	private Map<String, SourceDTO> devices = new HashMap<String, SourceDTO>();

	/**
	 * One reader instance serves every file; each readExcel call hands it a new input before
	 * reading.
	 */
	private ReaderInterface reader = null;

	/**
	 * InSheetReader Constructor to analyse a file-pattern
	 * 
	 * @param readerClassName
	 *          full classname of the reader which implements ReaderInterface
	 * @param filePattern
	 *          regex-pattern
	 * @throws Exception
	 */
	public InSheetReader(String readerClassName, String filePattern) throws Exception
	{
		// The reader is created before the input is stored, so a bad class name fails the
		// constructor before any input is kept.
		_setReader(readerClassName);
		setFilePattern(filePattern);
	}

	/**
	 * InSheetReader Constructor to analyse a inputstream
	 * 
	 * @param readerClassName
	 *          full classname of the reader which implements ReaderInterface
	 * @param fileStream
	 *          {@link InputStream}
	 * @throws Exception
	 */
	public InSheetReader(String readerClassName, InputStream fileStream) throws Exception
	{
		_setReader(readerClassName);
		setFileStream(fileStream);
	}

	/**
	 * InSheetReader Constructor to analyse a bytearray
	 * 
	 * @param readerClassName
	 *          full classname of the reader which implements ReaderInterface
	 * @param fileStream
	 *          {@link ByteArrayInputStream}
	 * @throws Exception
	 */
	public InSheetReader(String readerClassName, ByteArrayInputStream fileStream) throws Exception
	{
		_setReader(readerClassName);
		setFileStream(fileStream);

	}

	/**
	 * Sets the reader class by the given classpath
	 * 
	 * @param readerClassName
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	private void _setReader(String readerClassName) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		@SuppressWarnings("unchecked")
		Class<ReaderInterface> readerClass = (Class<ReaderInterface>) Class.forName(readerClassName);
		// The assignment casts to ReaderInterface, so a class that does not implement it throws
		// ClassCastException here. The class needs an accessible no-argument constructor.
		this.reader = readerClass.newInstance();
	}

	/**
	 * Wrapper method which processes are definied for analysing the incoming
	 * filepattern
	 */
	@Override
	public void startIncomingTransform() throws Exception
	{
		// Each run starts with a new container, but codeLists, attrTypes and devices are kept for
		// the life of this instance.
		DDContainerDTO ddContainerDTO = new DDContainerDTO();
		ddContainer = new DDContainer(ddContainerDTO);
		ddContainer.setUtfWorkaround(true);

		// The default language codes must exist before registerLanguage runs, so findLanguageCode
		// finds them and no duplicates are created.
		createDDContainerDefaults();

		// search for root node to hook in this project data
		elementProject = ddContainer.findPathInDDContainer("datadictionary/gani_med");

		// deploy analyse
		analyse();

		// Reference ids are generated only after every element of every file exists.
		ddContainer.generatePublicDDReferenceId(false);
		ddContainer.closeContainer();

		return;
	}

	/**
	 * read and parse a excel file
	 * 
	 * @param file
	 *          {@link File}
	 * @return {@link LinkedHashMap}
	 * @throws IOException
	 */
	private LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> readExcel(File file) throws IOException
	{
		this.reader.setFile(file);
		return this.reader.workbookAsMap();
	}

	/**
	 * read and parse a file from a {@link InputStream}
	 * 
	 * @param fileStream
	 *          {@link InputStream}
	 * @return {@link LinkedHashMap}
	 * @throws IOException
	 */
	private LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> readExcel(InputStream fileStream) throws IOException
	{
		this.reader.setInputStream(fileStream);
		return this.reader.workbookAsMap();
	}

	/**
	 * define the steps for analyse
	 * 
	 * @throws IOException
	 */
	private void analyse() throws IOException
	{
		// A stream takes precedence, and filePattern is ignored when one is set.
		if (fileStream != null)
		{
			try
			{
				LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map = readExcel(fileStream);
				// The order matters. Code lists must be read before attribute types, which look
				// them up. Element types, attribute types and devices must exist before analyseMap
				// builds the elements that reference them.
				generateElementTypes(map); // create suplemental element types
				generateCodeLists(map); // create suplemental code lists
				generateAttrList(map); // create suplemental attribute types
				generateDeviceList(map); // create suplemental devices
				analyseMap(map); // create elements
			}
			catch (Exception e)
			{
				// The error is only logged, so startIncomingTransform still completes and closes
				// the container.
				logger.error("Problem with stream", e);
			}
		}
		else if (!filePattern.isEmpty())
		{
			// Several patterns can be given, separated by ";". Directories matched by a pattern
			// are skipped.
			for (String pattern : filePattern.split(";"))
			{
				for (File file : readFilePattern(pattern))
				{
					if (file.isDirectory())
					{
						continue;
					}
					try
					{
						LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map = readExcel(file);
						generateElementTypes(map); // create suplemental element types
						generateCodeLists(map); // create suplemental code lists
						generateAttrList(map); // create suplemental attribute types
						generateDeviceList(map); // create suplemental devices
						analyseMap(map); // create elements
					}
					catch (Exception e)
					{
						// A failing file is logged and the next file is still read. Nothing here
						// undoes what the earlier steps already did for that file.
						logger.error("Problem with file: " + file.getName(), e);
					}
				}
			}
		}
		else
		{
			logger.error("no file found");
		}
	}

	/**
	 * create {@link ElementTypeDTO}
	 * 
	 * @param map
	 * @throws Exception
	 */
	private void generateElementTypes(LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map) throws Exception
	{
		for (Integer rowIndex : map.get(SHEET_NAME_ELEMENT_TYPES).keySet())
		{
			LinkedHashMap<String, String> row = map.get(SHEET_NAME_ELEMENT_TYPES).get(rowIndex);
			ElementTypeDTO elementTypeValue = new ElementTypeDTO();
			elementTypeValue.setElementTypeName(row.get(COLUMN_ELEMENT_TYPE_NAME).trim());
			// The category must equal an ElementTypeCategoryDTO constant name after trimming;
			// otherwise valueOf throws IllegalArgumentException.
			elementTypeValue.setCategory(ElementTypeCategoryDTO.valueOf(row.get(COLUMN_ELEMENT_TYPE_CATEGORY).trim()));
			Boolean languageFound = false;

			HashSet<LanguageResourceContainerDTO> langs = new HashSet<LanguageResourceContainerDTO>();
			for (String key : row.keySet())
			{
				if (key.equals(COLUMN_ELEMENT_TYPE_NAME) || key.equals(COLUMN_ELEMENT_TYPE_CATEGORY))
				{
					continue;
				}
				// check for language column
				Matcher matcher = patternLangtext.matcher(key);
				// Only non-blank langtext[...] cells count; at least one is required per row.
				if (matcher.find() && row.get(key) != null && !row.get(key).trim().isEmpty())
				{
					// register language
					registerLanguage(matcher.group(1).trim(), null);
					langs.add(ddContainer.createLanguageResourceContainer(row.get(key).trim(), matcher.group(1).trim()));
					languageFound = true;
				}
			}
			if (!languageFound)
			{
				throw new Exception("No langtext-value found for element-type: " + row.get(COLUMN_ELEMENT_TYPE_NAME).trim());
			}
			elementTypeValue.setLanguageResource(ddContainer.createLanguageResource_opt_register(false, langs.toArray(new LanguageResourceContainerDTO[langs.size()])));
			ddContainer.registerDTOObject(elementTypeValue);
		}
	}

	/**
	 * create {@link CodeListDTO}
	 * 
	 * @param map
	 * @throws Exception
	 */
	private void generateCodeLists(LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map) throws Exception
	{
		for (Integer rowIndex : map.get(SHEET_NAME_CODELIST).keySet())
		{
			LinkedHashMap<String, String> row = map.get(SHEET_NAME_CODELIST).get(rowIndex);
			String codeListName = row.get(COLUMN_CODE_LIST_NAME);
			CodeListDTO codeList = null;
			// Rows without a code_list_name are skipped.
			if (codeListName == null)
			{
				continue;
			}
			codeListName = codeListName.trim();

			// Rows with the same name, from this file or an earlier one, add items to one list.
			// code_list_type is read only from the row that first creates the list.
			if (codeLists.containsKey(codeListName))
			{
				// codelist alredy exists
				codeList = codeLists.get(codeListName);
			}
			else
			{
				// create new one
				codeList = new CodeListDTO();
				codeList.setName(codeListName);
				codeList.setType(CodeListTypeDTO.valueOf(row.get(COLUMN_CODE_LIST_TYPE).trim()));
				codeLists.put(codeListName, codeList);
			}
			// create new codelistitem
			CodeListItemDTO codeListItem = new CodeListItemDTO();
			codeListItem.setCodedValue(row.get(COLUMN_CODE_LIST_VALUE).trim());
			if (!row.get(COLUMN_CODE_LIST_ORDER).trim().isEmpty())
			{
				// The rank is parsed as a double and truncated, so "3.0" gives 3 and "2.7" gives
				// 2. An empty rank cell leaves the rank unset.
				codeListItem.setRank((long) Double.parseDouble(row.get(COLUMN_CODE_LIST_ORDER).trim()));
			}
			Boolean languageFound = false;
			// define languageresource
			HashSet<LanguageResourceContainerDTO> langs = new HashSet<LanguageResourceContainerDTO>();
			for (String key : row.keySet())
			{
				if (key.equals(COLUMN_CODE_LIST_NAME) || key.equals(COLUMN_CODE_LIST_TYPE) || key.equals(COLUMN_CODE_LIST_VALUE) || key.equals(COLUMN_CODE_LIST_ORDER))
				{
					continue;
				}
				// check for language column
				Matcher matcher = patternLangtext.matcher(key);
				if (matcher.find() && row.get(key) != null && !row.get(key).trim().isEmpty())
				{
					// register language
					registerLanguage(matcher.group(1).trim(), null);
					langs.add(ddContainer.createLanguageResourceContainer(row.get(key).trim(), matcher.group(1).trim()));
					languageFound = true;
				}
			}
			if (!languageFound)
			{
				throw new Exception("No langtext-value found for code-list: " + codeListName);
			}
			// register codelist item
			codeListItem.setDecode(ddContainer.createLanguageResource_opt_register(false, langs.toArray(new LanguageResourceContainerDTO[langs.size()])));
			// add codelistitem to codelist
			codeList.getCodeListItemList().add(codeListItem);
		}
	}

	/**
	 * create {@link AttributeTypeDTO}
	 * 
	 * @param map
	 * @throws Exception
	 */
	private void generateAttrList(LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map) throws Exception
	{
		// The first row for a name wins. Later rows with that name, even from later files, are
		// skipped entirely.
		if (map.containsKey(SHEET_NAME_ATTRIBUTE_TYPES))
		{
			for (Integer rowIndex : map.get(SHEET_NAME_ATTRIBUTE_TYPES).keySet())
			{
				LinkedHashMap<String, String> row = map.get(SHEET_NAME_ATTRIBUTE_TYPES).get(rowIndex);
				String attrName = row.get(COLUMN_ATTRIBUTE_TYPE_NAME).trim();
				AttributeTypeDTO attrType = null;

				if (!attrTypes.containsKey(attrName))
				{
					// attribute not exists -> create
					attrType = new AttributeTypeDTO();
					attrType.setName(attrName);

					// check if attribute-value is empty
					if (row.get(COLUMN_ATTRIBUTE_TYPE_DEFAULT) != null && !row.get(COLUMN_ATTRIBUTE_TYPE_DEFAULT).trim().isEmpty())
					{
						attrType.setDefaultValue(row.get(COLUMN_ATTRIBUTE_TYPE_DEFAULT).trim());
					}

					// check if codelist entry exists
					if (row.get(COLUMN_CODE_LIST_NAME) != null && !row.get(COLUMN_CODE_LIST_NAME).trim().isEmpty())
					{
						// if not exists -> exception
						if (!codeLists.containsKey(row.get(COLUMN_CODE_LIST_NAME).trim()))
						{
							// The named code list must already be read, from the CodeList sheet of
							// this file or an earlier one.
							throw new Exception("CodeList for AttributeType not found:'" + attrName + "'");
						}
						// assign codelist
						attrType.setCodeList(codeLists.get(row.get(COLUMN_CODE_LIST_NAME).trim()));
					}

					Boolean languageFound = false;
					HashSet<LanguageResourceContainerDTO> langs = new HashSet<LanguageResourceContainerDTO>();
					for (String key : row.keySet())
					{
						if (key.equals(COLUMN_ATTRIBUTE_TYPE_NAME) || key.equals(COLUMN_ATTRIBUTE_TYPE_DEFAULT) || key.equals(COLUMN_CODE_LIST_NAME))
						{
							continue;
						}
						// check for language column
						Matcher matcher = patternLangtext.matcher(key);
						if (matcher.find() && row.get(key) != null && !row.get(key).trim().isEmpty())
						{
							// register language
							registerLanguage(matcher.group(1).trim(), null);
							langs.add(ddContainer.createLanguageResourceContainer(row.get(key).trim(), matcher.group(1).trim()));
							languageFound = true;
						}
					}
					if (!languageFound)
					{
						throw new Exception("No langtext-value found for attribute-type: " + attrName);
					}
					// register language resource of the attribute type
					attrType.setLanguageResource(ddContainer.createLanguageResource_opt_register(false, langs.toArray(new LanguageResourceContainerDTO[langs.size()])));
					// This is kept only in the local map. It is registered in the container only
					// when an element uses it and the container has no type of that name.
					attrTypes.put(attrName, attrType);
				}
			}
		}
	}

	/**
	 * create {@link SourceDTO}
	 * 
	 * @param map
	 * @throws Exception
	 */
	private void generateDeviceList(LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map) throws Exception
	{
		if (map.containsKey(SHEET_NAME_DEVICES))
		{
			for (Integer rowIndex : map.get(SHEET_NAME_DEVICES).keySet())
			{
				LinkedHashMap<String, String> row = map.get(SHEET_NAME_DEVICES).get(rowIndex);
				String srcName = row.get(COLUMN_DEVICE_NAME).trim();
				SourceDTO srcDto = null;
				Long srcPtrLstLen = 0L;
				// Rows with a blank device_name are skipped, and the first definition of a name
				// wins.
				if (!srcName.isEmpty() && !devices.containsKey(srcName))
				{
					srcDto = new SourceDTO();
					srcDto.setSourceName(srcName);

					for (String key : row.keySet())
					{
						// Blank cells are skipped, so the matching fields stay unset. Columns that
						// are neither known nor pattern[...] are ignored.
						if (row.get(key) == null || row.get(key).trim().isEmpty())
						{
							continue;
						}
						if (key.equals(COLUMN_DEVICE_FULLNAME))
						{
							srcDto.setName(row.get(COLUMN_DEVICE_FULLNAME).trim());
							continue;
						}
						if (key.equals(COLUMN_DEVICE_MANUFACTURER))
						{
							srcDto.setManufacturer(row.get(COLUMN_DEVICE_MANUFACTURER).trim());
							continue;
						}
						if (key.equals(COLUMN_DEVICE_VERSION))
						{
							srcDto.setVersion(row.get(COLUMN_DEVICE_VERSION).trim());
							continue;
						}
						if (key.equals(COLUMN_DEVICE_SOFTWARE_NAME))
						{
							srcDto.setSoftwarename(row.get(COLUMN_DEVICE_SOFTWARE_NAME).trim());
							continue;
						}
						if (key.equals(COLUMN_DEVICE_SOFTWARE_MANUFACTURER))
						{
							srcDto.setSoftwaremanufacturer(row.get(COLUMN_DEVICE_SOFTWARE_MANUFACTURER).trim());
							continue;
						}
						if (key.equals(COLUMN_DEVICE_SOFTWARE_VERSION))
						{
							srcDto.setSoftwareversion(row.get(COLUMN_DEVICE_SOFTWARE_VERSION).trim());
							continue;
						}
						// check for pattern column
						Matcher matcher = patternPattern.matcher(key);
						if (matcher.find())
						{
							SourcePatternDTO srcPattern = new SourcePatternDTO();
							srcPattern.setAttribute(matcher.group(1).trim());
							srcPattern.setValue(row.get(key).trim());
							srcDto.getSourcePatternList().add(srcPattern);
							if (!row.get(key).trim().isEmpty())
							{
								srcPtrLstLen++;
							}
							continue;
						}
					}
					// Blank cells never get this far, so this equals the number of pattern[...]
					// entries added above.
					srcDto.setSourcePatternListLength(srcPtrLstLen);
					devices.put(srcName, srcDto);
					// Every device is added to the container, whether or not an element refers to
					// it.
					ddContainer.getDdContainerDTO().getSourceContainer().getSources().add(srcDto);
				}
			}
		}
	}

	/**
	 * register language for element
	 * 
	 * @param langCodeStr
	 * @param langCodeName
	 */
	private void registerLanguage(String langCodeStr, String langCodeName)
	{
		if (ddContainer.findLanguageCode(langCodeStr) == null)
		{
			// All calls here pass null, so the name always equals the code.
			LanguageCodeDTO langCode = new LanguageCodeDTO(langCodeStr, (langCodeName == null || langCodeName.isEmpty()) ? langCodeStr : langCodeName);
			ddContainer.registerDTOObjectIfUnregistered(langCode);
		}
	}

	/**
	 * create {@link ElementDTO}
	 * 
	 * @param map
	 * @throws Exception
	 */
	private void analyseMap(LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map) throws Exception
	{
		if (map == null)
		{
			throw new Exception("Map is null");
		}

		if (!map.containsKey(SHEET_NAME_ELEMENTS))
		{
			throw new Exception("Map has not sheet: " + SHEET_NAME_ELEMENTS);
		}

		if (!map.containsKey(SHEET_NAME_CODELIST))
		{
			throw new Exception("Map has not sheet: " + SHEET_NAME_CODELIST);
		}

		// element parents hashmap
		HashMap<String, ElementDTO> parents = new HashMap<String, ElementDTO>();

		// iterate rows for element handling
		for (Integer rowIndex : map.get(SHEET_NAME_ELEMENTS).keySet())
		{
			// Rows are handled in map order, so a parent must appear on an earlier row than its
			// children.
			LinkedHashMap<String, String> row = map.get(SHEET_NAME_ELEMENTS).get(rowIndex);

			// skip if no elementType not set
			String nodeType = (row.get(COLUMN_ELEMENT_TYPE_NAME) == null) ? row.get(COLUMN_ELEMENT_TYPE_NAME) : row.get(COLUMN_ELEMENT_TYPE_NAME).trim();

			// elementType not set
			if (nodeType == null || nodeType.length() == 0)
			{
				// Rows without an element type are skipped and cannot serve as parents.
				continue;
			}

			String nodeName = (row.get(COLUMN_ELEMENT_NAME) == null) ? row.get(COLUMN_ELEMENT_NAME) : row.get(COLUMN_ELEMENT_NAME).trim();

			// determine parent for new element
			String parentName = (row.get(COLUMN_PARENT_NAME) == null) ? row.get(COLUMN_PARENT_NAME) : row.get(COLUMN_PARENT_NAME).trim();

			// parent element
			ElementDTO parentElement = elementProject;

			if (parentName != null && parentName.trim().length() > 0)
			{
				if (!parents.containsKey(parentName))
				{
					throw new Exception("No parent found '" + parentName + "' at line " + rowIndex);
				}

				// parent element
				parentElement = parents.get(parentName);
			}

			ElementDTO node = determineElementNode(row, parentElement);
			// Parents are keyed by the trimmed element_name, not the generated short name. A later
			// row with the same name replaces the entry.
			parents.put(nodeName, node);
			logger.debug(nodeName);
		}
	}

	/**
	 * <pre>
	 * Allgemein:
	 * - sind in der Variable element_name Zeichen wie . / usw enthalten oder startet der String mit einer Zahl, 
	 *   dann werden diese Zeichen ersetzt und am Anfang ein _ gesetzt
	 * - in der Variable element_name wird der Kurzname für das Element eingetragen 
	 * </pre>
	 * 
	 * @param row
	 * @param parentElement
	 * @return
	 * @throws Exception
	 */
	private ElementDTO determineElementNode(LinkedHashMap<String, String> row, ElementDTO parentElement) throws Exception
	{
		// This assumes element_name is present on every row that has an element type.
		String nodeShortName = ddContainer.generatedShortName(row.get(COLUMN_ELEMENT_NAME).trim());

		// zum importieren der public_dd_ref_id
		String pubDDRefId = (row.get(COLUMN_PUBDDREF_ID) == null) ? null : row.get(COLUMN_PUBDDREF_ID).trim();

		// extended attributes
		String codeListName = (row.get(COLUMN_CODE_LIST_NAME) == null) ? "" : row.get(COLUMN_CODE_LIST_NAME).trim();
		String variableName = (row.get(COLUMN_VAR_NAME) == null) ? "" : row.get(COLUMN_VAR_NAME).trim();
		String elemTypeName = (row.get(COLUMN_ELEMENT_TYPE_NAME) == null) ? null : row.get(COLUMN_ELEMENT_TYPE_NAME).trim();
		String[] deviceNames = (row.get(COLUMN_DEVICE_NAME) == null) ? new String[] {} : row.get(COLUMN_DEVICE_NAME).split(",");
		// order_id is parsed with the default locale. Under a German locale "1,5" becomes 1.5 and
		// then 1; under an English locale it becomes 15. longValue() drops any fraction.
		Long orderId = (row.get(COLUMN_ORDER) != null && !row.get(COLUMN_ORDER).trim().isEmpty()) ? NumberFormat.getInstance().parse(row.get(COLUMN_ORDER).trim()).longValue() : null;

		// A row whose short name already exists under the same parent changes nothing. The
		// existing node is still returned, so later rows can use it as a parent.
		ElementDTO node = ddContainer.findElement(nodeShortName, parentElement, true, false);

		if (node == null)
		{
			node = new ElementDTO();
			node.setShortName(nodeShortName);
			node.setElementType(ddContainer.findElementType(elemTypeName));
			node.setOrderId(orderId);
			node.setPublicDDReferenceID(pubDDRefId);
			node.setParentElement(parentElement);

			// assign codelist if exists
			if (!codeListName.isEmpty())
			{
				if (!codeLists.containsKey(codeListName))
				{
					throw new Exception("Unknown CodeList: '" + codeListName + "'");
				}

				CodeListDTO codeList = codeLists.get(codeListName);
				for (CodeListItemDTO codeListItem : codeList.getCodeListItemList())
				{
					ddContainer.registerDTOObject(codeListItem.getDecode());
				}
				// Code lists and their decodes reach the container only here, so lists that no
				// element uses are never registered.
				ddContainer.registerDTOObject(codeList);
				node.setCodeList(codeList);
			}

			// append element to sources
			if (deviceNames.length > 0)
			{
				SourceItemDTO srcItem = null;
				for (String deviceName : deviceNames)
				{
					deviceName = deviceName.trim();
					// Names are split on "," and trimmed, so "a, b" names devices "a" and "b".
					// Each known device gets its own SourceItemDTO, and unknown names are skipped.
					if (devices.containsKey(deviceName.trim()))
					{
						// the sourceitem defines the relation between source-pattern and element
						srcItem = new SourceItemDTO((variableName.isEmpty()) ? nodeShortName : variableName, node);
						devices.get(deviceName.trim()).getSourceItemList().add(srcItem);
					}
				}
				// At least one listed device must be defined on the Devices sheet.
				if (srcItem == null)
				{
					throw new Exception("Device for element_name '" + nodeShortName + "' undefined at " + SHEET_NAME_DEVICES + "-sheet");
				}
			}
			else if (!variableName.isEmpty())
			{
				// A var_name is only meaningful together with a device.
				throw new Exception("No device_name defined for var_name '" + variableName + "'");
			}

			Matcher matcher = null;
			Boolean languageFound = false;
			HashSet<LanguageResourceContainerDTO> langs = new HashSet<LanguageResourceContainerDTO>();
			// iterate columns for langtext and suplemental attributes
			for (String key : row.keySet())
			{
				if (key == null)
				{
					continue;
				}
				// check for language column
				matcher = patternLangtext.matcher(key);
				// Langtext headers are checked first, and continue keeps them from also being
				// treated as attributes.
				if (matcher.find() && row.get(key) != null && !row.get(key).trim().isEmpty())
				{
					// register language
					registerLanguage(matcher.group(1).trim(), null);
					langs.add(ddContainer.createLanguageResourceContainer(row.get(key).trim(), matcher.group(1).trim()));
					languageFound = true;
					continue;
				}

				// check for attribute column
				matcher = patternAttribute.matcher(key);
				if (matcher.find() && row.get(key) != null && !row.get(key).trim().isEmpty())
				{
					String attrTypeName = matcher.group(1).trim();
					// Lookup order is the container first, then the types from the AttributeType
					// sheet. If neither has it, a type is made with its name as text in "ger" and
					// "eng".
					AttributeTypeDTO attrType = ddContainer.findAttributeType(attrTypeName);
					if (attrType == null)
					{
						// ddContainer doesn't have attribute type -> check if temporary list has a entry
						if (attrTypes.containsKey(attrTypeName))
						{
							// yes -> use it
							attrType = attrTypes.get(attrTypeName);
						}
						else
						{
							// no -> create one
							attrType = new AttributeTypeDTO();
							attrType.setName(attrTypeName);
							attrType.setLanguageResource(ddContainer.createLanguageResource(ddContainer.createLanguageResourceContainer(attrTypeName, "ger"),
									ddContainer.createLanguageResourceContainer(attrTypeName, "eng")));
						}
						ddContainer.registerDTOObject(attrType);
					}

					AttributeDTO attribute = new AttributeDTO();
					attribute.setAttributeType(attrType);
					// The value is stored untrimmed, unlike the other cells.
					attribute.setValue(row.get(key));
					addAttributeToElement(node, attribute);
					continue;
				}
			}
			if (!languageFound)
			{
			}
			// register language resource
			node.setLanguageResource(ddContainer.createLanguageResource(langs.toArray(new LanguageResourceContainerDTO[langs.size()])));

			// The node is registered only after its code list, sources and attributes are
			// attached.
			ddContainer.registerDTOObject(node);
		}
		else
		{
			logger.debug("node already exists:" + nodeShortName);
		}
		return node;
	}

	/**
	 * add attribute to {@link ElementDTO}. If the same attribute exists, this
	 * will be replace
	 * 
	 * @param element
	 * @param attr
	 */
	private void addAttributeToElement(ElementDTO element, AttributeDTO attr)
	{
		if (attr != null)
		{
			// attribute list to search for type
			List<AttributeDTO> attrList = ddContainer.findAttributeList(attr.getAttributeType().getName(), element);
			// The element receives a dependentclone, not the given attribute, and the clone is
			// what gets registered.
			AttributeDTO attrCopy = attr.dependentclone();

			// Only the first entry of the list from findAttributeList is replaced; any further
			// entries stay.
			if (attrList != null && attrList.size() > 0)
			{
				// attributelist is not empty -> change first one
				attrList.set(0, attrCopy);
				logger.warn("AttributeType '" + attr.getAttributeType().getName() + "' on Element '" + element.getShortName() + "' was replaced");
			}
			else
			{
				// attribute doesn't exists -> create
				element.getAttributeList().add(attrCopy);
			}
			ddContainer.registerDTOObject(attrCopy);
		}
	}

	private void createDDContainerDefaults()
	{

		ddContainer.createLanguageCodeDefaults();
	}
}

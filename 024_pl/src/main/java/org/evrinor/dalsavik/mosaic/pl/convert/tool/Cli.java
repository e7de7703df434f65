package org.evrinor.dalsavik.mosaic.pl.convert.tool;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.convert.incoming.AbstractIncoming;
import org.evrinor.dalsavik.mosaic.pl.convert.middle.AbstractModifier;
import org.evrinor.dalsavik.mosaic.pl.convert.outcoming.AbstractOutcoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;

/**
 * 	Defines all common method, which can be used to read or write with a concrete implementation of 
 *  the abstract classes AbstractIncoming, AbstractModifier and AbstractOutcoming.
 *  Use the property file, to configure the java classes.
 */
public class Cli {
	protected final static String CFG_PREFIX_CONFIGURED = "configured.";
	protected final static String CFG_PREFIX_INCOMING = "incoming.";
	protected final static String CFG_PREFIX_MODIFIER = "modifier.";
	protected final static String CFG_PREFIX_OUTCOMING = "outcoming.";
	protected final static String CFG_SUFFIX_CLASSNAME = ".classname";
	protected final static String CFG_SUFFIX_PARAMETER = ".parameter";
	protected final static String CFG_PARAMETER_VALUE = "%param%";
	protected final static String CFG_FILE_STREAM = "%filestream%";
	protected final static String CFG_REPLACE_VALUE = "%(replace\\.[^%]+)%";
	protected final static String CFG_NULL = "%null%";
	
	/**
	 * Each map key gets this separator plus the token position, so the same module can appear
	 * several times on one command line without overwriting earlier entries.
	 */
	protected final static String UNIQUE_KEY_SEPARATOR = "#unique#key#";
	
	protected String propertyFile = "defaultCli.properties";
	protected Configuration config = null;
	protected Pattern replacePattern = Pattern.compile(CFG_REPLACE_VALUE);
	
	protected InputStream fileStream = null; 
	/**
	 * The input stream is handed to a module at most once per Cli instance. Later %filestream%
	 * values stay plain strings.
	 */
	protected Boolean fileStreamed = false; 
	protected Logger logger = Logger.getLogger(getClass().getSimpleName());
	
	/**
	 * the main-method, start the cli
	 * @param args
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
	    new Cli(args);
	}
	
	/**
	 * start the Cli with the given arguments
	 * @param args
	 * @throws Exception
	 */
	public Cli(String args[]) throws Exception {
	    start(args);
	}
	
	/** start the Cli from java-code
	 *  here you have the possibility to set the configuration object
	 *  The configuration can get from here the java-classes, who should be used.
	 *  If null -> the Cli uses the default property-configuration. 
	 *  @param config
	 *  @param fileStream while is reading, the stream is get back to the called class, if there is defined a parameter value 'file-stream'
	 * @param args
	 * @throws Exception 
	 */
	public Cli(Configuration config, InputStream fileStream, String args[]) throws Exception {
		this.config = config;
		this.fileStream = fileStream;
	    start(args);
	}
	
	/**
	 * start the cli
	 * @param args
	 * @throws Exception 
	 */
	public void start(String args[]) throws Exception {
		if (args.length > 0) {
			_startConvert(_readParams(args));
		} else {
			throw new Exception("missing parameter");
		}
	}

/*
 * ******************************************************************************************************** 
 * PRIVATE	
 * ********************************************************************************************************
 * 
 */	
	
	private LinkedHashMap<String, LinkedList<String>> _readParams(String args[]) throws Exception {
		LinkedHashMap<String, LinkedList<String>> configNames = new LinkedHashMap<String, LinkedList<String>>();
		LinkedList<String> params = null;
		String paramType = null;
		
		Integer count = 0; // use count for the hash map key
		
		// Arguments are joined and split on single spaces, so an argument that contains spaces
		// becomes several tokens.
		for (String arg : StringUtils.join(args, " ").split(" ")) {
			count++;
			// Any token ending in .properties is taken as the property file, even where a module
			// name or param would be expected.
			if(arg.endsWith(".properties")) {
				// config file?
				propertyFile = arg;
			} else if(arg.equals("-c") || arg.equals("--configured")) {
				paramType = "c";
			} else if(arg.equals("-i") || arg.equals("--incoming")) {
				paramType = "i";
			} else if(arg.equals("-m") || arg.equals("--modifier")) {
				paramType = "m";
			} else if(arg.equals("-o") || arg.equals("--outcoming")) {
				paramType = "o";
			} else if("c".equals(paramType)) {
				params = new LinkedList<>();
				configNames.put(CFG_PREFIX_CONFIGURED+arg+UNIQUE_KEY_SEPARATOR+count, params);
				paramType = "p";
			} else if("i".equals(paramType)) {
				params = new LinkedList<String>();
				configNames.put(CFG_PREFIX_INCOMING+arg+UNIQUE_KEY_SEPARATOR+count, params);
				paramType = "p";
			} else if("m".equals(paramType)) {
				params = new LinkedList<String>();
				configNames.put(CFG_PREFIX_MODIFIER+arg+UNIQUE_KEY_SEPARATOR+count, params);
				paramType = "p";
			} else if("o".equals(paramType)) {	
				params = new LinkedList<String>();
				configNames.put(CFG_PREFIX_OUTCOMING+arg+UNIQUE_KEY_SEPARATOR+count, params);
				paramType = "p";
				
			} else if("p".equals(paramType)) {
				params.add(arg);
			} else {
				throw new Exception("incorrect parameter: '" + arg + "' in " + Arrays.toString(args));
			}
		}
		
		return configNames;
	}
	
	/**
	 * Reads the parameter and calls the each modul.
	 * 
	 * @param configNames
	 * @throws Exception
	 */
	private void _startConvert(LinkedHashMap<String, LinkedList<String>> configNames) throws Exception {
		// DDContainerDTO is the interface for convert process -> every class get the same transfer object
		// it will be set by the convert process and will be given to the modifier and output class
		DDContainerDTO ddContainer = null;
		
		if(config == null) {
			try {
				config = (Configuration) new PropertiesConfiguration(propertyFile);
			} catch (Exception e) {
				throw new Exception("Cannot load property-file: " + propertyFile);
			}
		}
		
		ddContainer = _runModules(ddContainer, configNames);
	}
	
	/**
	 * Runs the modules in command-line order and passes one container along. A modifier or
	 * outcoming module with no earlier incoming module receives null.
	 */
	private DDContainerDTO _runModules(DDContainerDTO ddContainer, LinkedHashMap<String, LinkedList<String>> configNames) throws Exception {
		Object[] parameters;
		for (Map.Entry<String, LinkedList<String>> entry : configNames.entrySet()) {
			// Strips the uniqueness suffix to recover the configuration key.
			String configName = entry.getKey().split(UNIQUE_KEY_SEPARATOR)[0];
			LinkedList<String> params = entry.getValue();
			if(configName.startsWith(CFG_PREFIX_CONFIGURED)){
				// A configured entry expands into a nested command line taken from the
				// configuration, with its %param% values filled from this entry's params, and runs
				// recursively on the same container.
				String[] args = _replaceParams(StringUtils.join(_configOrder(configName+CFG_SUFFIX_PARAMETER), " ").split(" "), params);
				LinkedHashMap<String, LinkedList<String>> subConfigNames = _readParams(args);
				ddContainer = _runModules(ddContainer, subConfigNames);
				continue;
			}
			String className  = config.getString(configName+CFG_SUFFIX_CLASSNAME, "");
			
			logger.debug("config: " + configName + " (" + className + ")");
			
			// A module name with no classname in the configuration is rejected.
			if(className.length() > 0){
				parameters = _replaceParams(_configOrder(configName+CFG_SUFFIX_PARAMETER), params);

				if(configName.startsWith(CFG_PREFIX_INCOMING)) {
					AbstractIncoming incoming_module = (AbstractIncoming) _getClass(className, parameters, fileStream);
					incoming_module.startIncomingTransform();
					ddContainer = incoming_module.getDdContainer();
				} else if(configName.startsWith(CFG_PREFIX_MODIFIER)) {
					AbstractModifier modifier_module = (AbstractModifier) _getClass(className, parameters, fileStream);
					modifier_module.setDdContainer(ddContainer);
					modifier_module.startModification();
					ddContainer = modifier_module.getDdContainer();
				} else if(configName.startsWith(CFG_PREFIX_OUTCOMING)) {
					AbstractOutcoming outcoming_module = (AbstractOutcoming) _getClass(className, parameters, fileStream);
					outcoming_module.setDdContainer(ddContainer);
					outcoming_module.startOutcomingTransform();
				}
			} else {
				throw new Exception("incorrect parameter");
			}
		}
		return ddContainer;
	}
	
	/** replace all "%param%" in args by the set parameter @params
	 * if the argument is "%null%" it is set to null
	 * @param args
	 * @param params
	 * @return
	 */
	private String[] _replaceParams(String[] args, LinkedList<String> params){
		for (int i = 0; i < args.length; i++) {
			while(args[i].contains(CFG_PARAMETER_VALUE)){
				// quoteReplacement keeps any $ or \ in a param literal instead of treating it as a
				// group reference.
				args[i] = args[i].replaceFirst(CFG_PARAMETER_VALUE, Matcher.quoteReplacement(params.pollFirst()));
			}
			if(args[i].equals(CFG_NULL)){
				args[i] = null;
			} else {
				Matcher matcher = replacePattern.matcher(args[i]);
				// Only the first %replace.key% token in an argument is looked up, and only when
				// that key exists. Otherwise the text stays unchanged.
				if (matcher.find() && config.containsKey(matcher.group(1))) {
					args[i] = args[i].replace(matcher.group(0), config.getString(matcher.group(1)));
				}
			}
		}
		return args;
	}
	
	/** read the Configuration and return the sorted array
	 *  can be 1,1a,2,2a and3-> will be 1,1a,2,2a,3 
	 * @param configKey
	 * @return
	 */
	private String[] _configOrder(String configKey) {
		Configuration c = config.subset(configKey);
		String[] keys = (String[]) IteratorUtils.toArray(c.getKeys(), String.class);
		String[] params = null;

		if(keys.length > 0) {
			Arrays.sort(keys, new Comparator<String>(){
				private Pattern p = Pattern.compile("^([0-9]*)[^0-9]*$");
				@Override
				public int compare(String o1, String o2) {
					Matcher m1 = p.matcher(o1);
					Matcher m2 = p.matcher(o2);
					return (m1.matches() && m2.matches() ? Integer.valueOf(m1.group(1)).compareTo(Integer.valueOf(m2.group(1)))
							:String.valueOf(o1).compareTo(String.valueOf(o2)));
				}
			});
			
			List<String> paramList = new ArrayList<>();
			for(String key : keys) {
				for(String value : c.getStringArray(key)) {
					paramList.add(value);
				}
			}
			
			params = paramList.toArray(new String[]{});
		} else {
			params = config.getStringArray(configKey);
		}
		
		return params;
	}
	
	private boolean _typesMatch(Class<?>[] paramTypes, Class<?>[] inputParamTypes) {
		if (paramTypes.length != inputParamTypes.length) return false;
		for (int i = 0; i < paramTypes.length; i++) {
			if (paramTypes[i] == inputParamTypes[i]) continue;
			if (inputParamTypes[i] == null ? paramTypes[i].isPrimitive()
					: !(InputStream.class.isAssignableFrom(paramTypes[i]) && paramTypes[i].isAssignableFrom(inputParamTypes[i]))) return false;
		}
		return true;
	}
	
	/**
	 * Gets the class specified by className and instantiates it with the specified parameters 
	 * which are used to choose the right constructor.
	 * 
	 * @param className
	 * @param parameters
	 * @return parameterized object
	 * @throws Exception
	 */
	private Object _getClass(String className, Object[] parameters, InputStream fileStream) throws Exception { 
		Class<?> classClass = Class.forName(className);
		// With no parameters, the no-argument constructor is used.
		if(parameters.length == 0) return classClass.newInstance();
		
		Object[] inputParameters = new Object[parameters.length];
		Class<?>[] inputParamTypes = new Class[parameters.length];
		for (int i = 0; i < inputParamTypes.length; i++) {
			inputParameters[i] = parameters[i];
			if (CFG_FILE_STREAM.equals(parameters[i]) && !fileStreamed) {
				inputParameters[i] = fileStream;
				fileStreamed = true;
			}
			inputParamTypes[i] = inputParameters[i] == null ? null : inputParameters[i].getClass();
		}
		for (Constructor<?> classConst : classClass.getConstructors()) {
			Class<?>[] paramTypes = classConst.getParameterTypes();
			if (_typesMatch(paramTypes, inputParamTypes)){
				return classConst.newInstance(inputParameters);
			}
		}
		Constructor<?> classArrayConst = classClass.getConstructor(new Class[]{String[].class});
		if(classArrayConst != null) {
			return classArrayConst.newInstance(new Object[] { parameters });
		}		
		
		throw new Exception("Can't find correct constructor for '" + className + "'");
	}	
}

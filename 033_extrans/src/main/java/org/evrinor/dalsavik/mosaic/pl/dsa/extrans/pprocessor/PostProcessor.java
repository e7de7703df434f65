/*
 * Loads post-processing modules from configuration and runs them on the attributes of a DTO's
 * data-dictionary reference. process reads the attributes whose type name starts with
 * pl.etl.pop.code and orders them by number. It parses each value with the Regex reader into tasks
 * stored under $-prefixed variables in a PostProcessorQueue, then runs the queue. A module task
 * calls the named module with a source object and parameters; a value task holds a literal or the
 * result of another variable. A final "$enhancer" variable holds the enhancer, so modules can
 * reach it through the queue they are given.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.DDRefDTOEnhancer;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.ModuleAbstract;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.ModuleException;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader.PpReaderException;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader.PpReaderInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader.PpTask;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader.Regex;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;

/**
 * Runs the configured postprocessor-modules on the postprocessing-attributes
 * of the data-dictionary reference of a person, source or observation value.
 */
public class PostProcessor {

    /**
     * Configuration keys: module.enabled lists module names, and each module.<name> block may hold
     * classname, name (which replaces the map key) and parameter (either a single value or
     * numbered subkeys).
     */
    public static final String CONFIG_PREFIX = "module.";
    public static final String CONFIG_ENABLED = "enabled";
    public static final String CONFIG_READER = "reader";
    public static final String CONFIG_MODULENAME = "name";
    public static final String CONFIG_CLASSNAME = "classname";
    public static final String CONFIG_PARAMETER = "parameter";

    /**
     * Prefix that marks a variable name, e.g. "$result.3.1"; the escaped form is for use inside
     * regular expressions.
     */
    public static final String VARIABLE_IDENTIFICATION = "$";
    public static final String VARIABLE_IDENTIFICATION_REGEX = "\\" + VARIABLE_IDENTIFICATION;

    /**
     * Matches type names such as "pl.etl.pop.code.3" or "pl.etl.pop.code3" and captures 3, while
     * plain "pl.etl.pop.code" captures an empty group; the pattern is anchored only at the start,
     * so text after the digits is ignored.
     */
    public static final String DDREF_ATTRIBUTE_REGEX = "^pl\\.etl\\.pop\\.code\\.?([0-9]*)";

    /**
     * Module instances keyed by their configured name; the map is shared by every process call, so
     * one module instance sees many DTOs.
     */
    private HashMap<String, ModuleAbstract> modules = new HashMap<String, ModuleAbstract>();
    private Pattern attributePattern = Pattern.compile(DDREF_ATTRIBUTE_REGEX);
    /**
     * Stays null with the constructors that take no enhancer, and "$enhancer" then holds null.
     */
    private DDRefDTOEnhancer enhancer = null;

    /**
     * Creates and inits the postprocessor with the default-configuration-file "postprocessor.properties".
     * 
     * @throws PostProcessorException
     * @throws ConfigurationException
     */
    public PostProcessor() throws PostProcessorException, ConfigurationException {
        // The properties file must be on the class path of this class's loader; its URL string is
        // handed to PropertiesConfiguration.
        String properties = PostProcessor.class.getClassLoader().getResource("postprocessor.properties").toString();
        loadModules(new PropertiesConfiguration(properties));
    }

    /**
     * Creates and inits the postprocessor with a configuration-object.
     * 
     * @param config
     * @throws PostProcessorException
     */
    public PostProcessor(Configuration config) throws PostProcessorException {
        loadModules(config);
    }

    /**
     * For use with the DDRefDTOEnhancer. This constructor creates and inits the postprocessor with the default-configuration-file "postprocessor.properties".
     * 
     * @param enhancer
     * @throws PostProcessorException
     * @throws ConfigurationException
     */
    public PostProcessor(DDRefDTOEnhancer enhancer) throws PostProcessorException, ConfigurationException {
        this.enhancer = enhancer;
        String properties = PostProcessor.class.getClassLoader().getResource("postprocessor.properties").toString();
        loadModules(new PropertiesConfiguration(properties));
    }

    /**
     * For use with the DDRefDTOEnhancer. Creates and inits the postprocessor with a configuration-object.
     * 
     * @param config
     * @param enhancer
     * @throws PostProcessorException
     *             if an error occur by loading the properties
     */
    public PostProcessor(Configuration config, DDRefDTOEnhancer enhancer) throws PostProcessorException {
        this.enhancer = enhancer;
        loadModules(config);
    }

    private void loadModules(Configuration config) throws PostProcessorException {
        try {
            // Only names listed under module.enabled are loaded, and a listed module without
            // classname is skipped silently; e.g. module.enabled=trim with module.trim.name=t
            // registers the instance under "t".
            for (String moduleName : config.getStringArray(CONFIG_PREFIX + CONFIG_ENABLED)) {
                Configuration moduleConfig = config.subset(CONFIG_PREFIX + moduleName);
                if (moduleConfig.containsKey(CONFIG_CLASSNAME)) {
                    String className = moduleConfig.getString(CONFIG_CLASSNAME);
                    String[] parameters = configOrder(moduleConfig, CONFIG_PARAMETER);
                    Class<ModuleAbstract> moduleClass = (Class<ModuleAbstract>) Class.forName(className);
                    moduleName = moduleConfig.getString(CONFIG_MODULENAME, moduleName);
                    // Without parameters, the no-argument constructor is used; otherwise the class
                    // must declare a constructor taking one String[], which receives the ordered
                    // parameters.
                    if (parameters.length == 0) {
                        modules.put(moduleName, moduleClass.newInstance());
                    } else {
                        Constructor<ModuleAbstract> dwhConstructor = moduleClass.getDeclaredConstructor(new Class[] {parameters.getClass() });
                        modules.put(moduleName, dwhConstructor.newInstance(new Object[] {parameters }));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown class, a missing constructor or an error during
            // instantiation, ends loading with this message; modules registered before the failure
            // stay in the map.
            throw new PostProcessorException("cannot read properties", e);
        }
    }

    /**
     * Collects the values of configKey in a stable order: subkeys such as parameter.1, parameter.2
     * and parameter.10 are sorted by their leading number (1, 2, 10 rather than 1, 10, 2), and
     * their values are concatenated, with a key that holds several values contributing all of
     * them. If there are no subkeys, the plain key's values are returned, or an empty array when
     * it is absent.
     */
    private static String[] configOrder(Configuration conf, String configKey) {
        Configuration c = conf.subset(configKey);
        String[] keys = (String[]) IteratorUtils.toArray(c.getKeys(), String.class);
        String[] params = null;
        if (keys.length > 0) {
            Arrays.sort(keys, new Comparator<String>() {
                // helper to compare to strings with optional
                // naturalOrder-prefix(number)-followed-by-(letters)
                private Pattern p = Pattern.compile("^([0-9]+)[^0-9]*$");

                @Override
                public int compare(String o1, String o2) {
                    Matcher m1 = p.matcher(o1);
                    Matcher m2 = p.matcher(o2);
                    // Numeric comparison applies only when both keys match; "2a" against "10"
                    // gives 2 before 10, while "a" against "10" compares as plain strings.
                    return m1.matches() && m2.matches() ? Integer.valueOf(m1.group(1)).compareTo(Integer.valueOf(m2.group(1))) : String.valueOf(o1).compareTo(String.valueOf(o2));
                }
            });
            List<String> paramList = new ArrayList<String>();
            for (String key : keys) {
                for (String value : c.getStringArray(key)) {
                    paramList.add(value);
                }
            }
            params = paramList.toArray(new String[0]);
        } else {
            params = conf.getStringArray(configKey);
        }
        return params;
    }

    /**
     * processes all postprocessor-modules for the needful attributes of a dto-Object
     * 
     * @param dto
     * @throws PostProcessorException
     *             if their some parsing erros
     * @throws ModuleException
     */
    public void process(ObservationGenericDTO dto) throws PostProcessorException, ModuleException {
        // A null result means there is nothing to post-process, so no queue is built and the DTO
        // stays unchanged.
        HashMap<Integer, String> ppAttrs = getPProcessAttributes(dto);
        if (ppAttrs == null) {
            return;
        }

        PostProcessorQueue queue = buildQueue(ppAttrs, dto);
        processingQueue(queue);

    }

    /**
     * Only the first element of the reference's container supplies attributes.
     */
    private HashMap<Integer, String> getPProcessAttributes(ObservationGenericDTO dto) throws PostProcessorException {
        DDReferenceDTO dataDictionaryRef = null;
        if (dto instanceof ObservationPersonDTO) {
            dataDictionaryRef = ((ObservationPersonDTO) dto).getDataDictionaryRef();
        } else if (dto instanceof ObservationSourceDTO) {
            dataDictionaryRef = ((ObservationSourceDTO) dto).getDataDictionaryRef();
        } else if (dto instanceof ObservationValueElementGroupDTO) {
            dataDictionaryRef = ((ObservationValueElementGroupDTO) dto).getDataDictionaryRef();
        } else if (dto instanceof ObservationValueElementValueDTO) {
            dataDictionaryRef = ((ObservationValueElementValueDTO) dto).getDataDictionaryRef();
        } else {
            // Other DTO types are rejected even though process accepts any ObservationGenericDTO.
            throw new PostProcessorException("unknown dto-object: " + dto.getClass().getName());
        }

        List<AttributeDTO> attrDtoList = null;
        if (dataDictionaryRef != null) {
            DDContainerDTO ddContainer = dataDictionaryRef.getDdContainer();
            if (ddContainer != null && ddContainer.getElements().size() > 0) {
                attrDtoList = ((ElementDTO) ddContainer.getElements().get(0)).getAttributeList();
            } else {
                // no dd-container -> we have nothing to do
                return null;
            }
        } else {
            // no dd-ref -> nothing to do
            return null;
        }

        if (attrDtoList == null || attrDtoList.size() == 0) {
            return null;
        }

        HashMap<Integer, String> ppAttrs = new HashMap<Integer, String>();
        for (AttributeDTO attrDto : attrDtoList) {
            Matcher matcher = attributePattern.matcher(attrDto.getAttributeType().getName());
            // Numbered attributes keep their number; unnumbered ones get 1000 plus the current map
            // size, e.g. 1002 when two entries are already stored, so they sort after numbers
            // below 1000. A repeated number overwrites the earlier value.
            if (matcher.find()) {
                if (matcher.group(1).length() > 0) {
                    ppAttrs.put(Integer.parseInt(matcher.group(1)), attrDto.getValue());
                } else {
                    ppAttrs.put(ppAttrs.size() + 1000, attrDto.getValue());
                }
            }
        }
        return ppAttrs;
    }

    private PostProcessorQueue buildQueue(HashMap<Integer, String> ppAttrs, ObservationGenericDTO dto) throws PostProcessorException {
        PostProcessorQueue queue = new PostProcessorQueue();
        // The TreeSet sorts numbers ascending, so attribute 2 is parsed before 10, and later
        // attributes can refer to variables defined by earlier ones.
        SortedSet<Integer> ppAttrNumbers = new TreeSet<Integer>(ppAttrs.keySet());
        // One reader instance parses every attribute and is loaded with each value in turn.
        PpReaderInterface reader = new Regex();
        // Holds the previous task's name when that task closed with "."; its result then becomes
        // the next module task's source. It is not reset between attributes, so a chain can
        // continue into the next attribute.
        String lastVariable = null;
        for (Integer number : ppAttrNumbers) {
            try {
                reader.load(ppAttrs.get(number));

                Integer subNumber = 0;
                PpTask ppTask;
                while ((ppTask = reader.read()) != null) {
                    String variable;
                    subNumber++;
                    variable = ppTask.getVariable();
                    if (variable == null || variable.length() == 0) {
                        // An unnamed task gets a generated name, e.g. the second task of attribute
                        // 3 becomes "$result.3.2".
                        variable = "$result." + number + "." + subNumber;
                    }
                    PostProcessorQueue.Task task = queue.createNewTaskForVariable(variable);

                    if (ppTask.getValue() != null) {
                        // A value that names an already queued variable takes that variable's
                        // result; a $-name not yet queued is kept as text and resolved when the
                        // queue runs.
                        if (ppTask.getValue().startsWith(VARIABLE_IDENTIFICATION) && queue.containsKey(ppTask.getValue())) {
                            task.setResult(queue.get(ppTask.getValue()).getResult());
                        } else {
                            // A literal that is not a $-reference needs an explicit variable name
                            // to be addressable.
                            if (ppTask.getVariable() == null && !ppTask.getValue().startsWith(VARIABLE_IDENTIFICATION)) {
                                throw new PostProcessorException("error on pprocess-parsing: value without variable: " + reader.getCurrentMatchString());
                            }

                            task.getResult().set(ppTask.getValue());
                        }
                    } else if (ppTask.getModule().length() > 0) {
                        task.setModule(ppTask.getModule());
                        // A module task works on the DTO itself unless the previous task ended
                        // with ".", in which case it works on that task's result.
                        if (lastVariable == null) {
                            task.getSource().set(dto);
                        } else {
                            task.setSource(queue.get(lastVariable).getResult());
                        }
                        if (ppTask.getParameters().size() > 0) {
                            task.setParameters(ppTask.getParameters());
                        }
                    } else {
                        throw new PostProcessorException("error on pprocess-parsing: " + reader.getCurrentMatchString());
                    }
                    lastVariable = (ppTask.getClose().equals(".") ? variable : null);
                }

            } catch (PpReaderException e) {
                throw new PostProcessorException("error on pprocess-parsing on :" + ppAttrs.get(number), e);
            }
        }

        // The enhancer variable is added after all parsed tasks, and only when at least one task
        // exists.
        if (queue.size() > 0) {
            // add enhancer-task
            PostProcessorQueue.Task task = queue.createNewTaskForVariable("$enhancer");
            task.getResult().set(enhancer);
        }

        return queue;
    }

    private void processingQueue(PostProcessorQueue queue) throws PostProcessorException, ModuleException {
        // Tasks run in the order of the queue's key set; the snapshot is refreshed whenever the
        // queue size changes, so variables a module adds while running are picked up.
        String[] variables = queue.keySet().toArray(new String[0]);
        for (int i = 0; i < variables.length && variables.length > 0; i++) {
            PostProcessorQueue.Task task = queue.get(variables[i]);
            if (task.getModule() != null) {
                String moduleName = task.getModule();
                // A chained source must hold an ObservationGenericDTO, because the cast is
                // unconditional.
                ObservationGenericDTO source = (ObservationGenericDTO) task.getSource().get();
                HashMap<String, Object> parameters = task.getParameters();
                for (String key : parameters.keySet()) {
                    // A parameter that names a queued variable is replaced, in the task's own map,
                    // by that variable's result object at run time, so results of tasks that
                    // already ran are passed in.
                    if (String.valueOf(parameters.get(key)).startsWith(VARIABLE_IDENTIFICATION) && queue.containsKey(String.valueOf(parameters.get(key)))) {
                        parameters.put(key, queue.get(String.valueOf(parameters.get(key))).getResult().get());
                    }
                }

                if (!modules.containsKey(moduleName)) {
                    throw new PostProcessorException("unknown module: " + moduleName);
                }
                ModuleAbstract module = modules.get(moduleName);
                // The module receives the whole queue before running, so it can read or add
                // variables; its return value becomes this task's result.
                module.setQueue(queue);
                task.getResult().set(module.process(source, parameters));
            } else {
                // Resolves forward references left by buildQueue: a value task whose text names a
                // variable that now exists takes that variable's result.
                if (String.valueOf(task.getResult().get()).startsWith(VARIABLE_IDENTIFICATION) && queue.containsKey(String.valueOf(task.getResult().get()))) {
                    task.setResult(queue.get(String.valueOf(task.getResult().get())).getResult());
                }
            }

            if (variables.length != queue.size()) {
                variables = queue.keySet().toArray(new String[0]);
            }
        }
    }
}

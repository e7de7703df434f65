/*
 * Runs a Groovy script against a DTO. The script comes either from inline source in the "code"
 * parameter or from a file path in "file", resolved against an optional base directory. The script
 * is compiled with a new GroovyClassLoader on every process call. The script class is then
 * instantiated and its process method is called with the DTO, and the returned object replaces the
 * DTO.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyObject;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class Groovy extends ModuleAbstract {
    public static final String PARAMETER_CODE = "code";
    public static final String PARAMETER_FILE = "file";

    /**
     * Prefix for "file" paths: empty by default, or a directory ending in "/".
     */
    private String groovyPath = null;

    public Groovy() throws ModuleException {
        this.groovyPath = "";
    }

    public Groovy(String[] args) throws ModuleException {
        // Appends a slash only when missing, so "scripts" and "scripts/" both yield "scripts/".
        // Needs at least one argument.
        this.groovyPath = args[0] + (args[0].endsWith("/") ? "" : "/");
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        // Exactly one of the two keys must be present. For example, with both, true ^ true is
        // false, so the negation throws; with neither, the map may be non-empty but the XOR still
        // fails.
        if (parameters.size() == 0 || !(parameters.containsKey(PARAMETER_CODE) ^ parameters.containsKey(PARAMETER_FILE)))
            throw new ModuleException("expected parameter '" + PARAMETER_CODE + "' or! '" + PARAMETER_FILE + "'");

        // A fresh loader on each call recompiles the script every time.
        GroovyClassLoader classLoader = new GroovyClassLoader();
        GroovyObject groovyObj = null;
        Class<?> groovyClass = null;

        if (parameters.containsKey(PARAMETER_CODE)) {
            try {
                StringBuilder groovyScript = new StringBuilder();
                groovyScript.append(parameters.get(PARAMETER_CODE));

                groovyClass = classLoader.parseClass(groovyScript.toString());
            }
            catch (Exception e) {
                throw new ModuleException("cannot initial groovy-script", e);
            }
        }
        else if (parameters.containsKey(PARAMETER_FILE)) {
            String path = groovyPath + (String) parameters.get(PARAMETER_FILE);
            try {
                File file = new File(path);
                // The file system is tried first, then the same path as a classpath resource.
                if (file.exists())
                    groovyClass = classLoader.parseClass(file);
                else {
                    URL url = getClass().getClassLoader().getResource(path);
                    if (url == null)
                        throw new ModuleException("cannot find groovy-file: " + path);
                    groovyClass = classLoader.parseClass(new GroovyCodeSource(url));
                }
            }
            catch (Exception e) {
                throw new ModuleException("cannot initial groovy-file: " + path, e);
            }
        }
        else {
            throw new ModuleException("expected parameter '" + PARAMETER_CODE + "' or! '" + PARAMETER_FILE + "'");
        }

        try {
            // The script class needs a public no-argument constructor.
            groovyObj = (GroovyObject) groovyClass.newInstance();

            // The script's process takes only the DTO; its return value must be an
            // ObservationGenericDTO or the cast fails.
            dto = (ObservationGenericDTO) groovyObj.invokeMethod("process", new Object[] { dto });
        }
        catch (Exception e) {
            throw new ModuleException("cannot process groovy-script", e);
        }
        return dto;
    }

}

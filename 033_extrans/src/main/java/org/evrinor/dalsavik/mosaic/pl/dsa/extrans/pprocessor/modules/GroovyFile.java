/*
 * Compiles and instantiates a Groovy script once, at construction, then calls its process method
 * with the DTO and parameters for each DTO handled. Unlike Groovy, the script path is fixed per
 * instance and the object is reused across calls.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyObject;

import java.io.File;
import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class GroovyFile extends ModuleAbstract {

    private GroovyObject groovyObj = null;

    /**
     * args[0] is tried as a file first and otherwise as a classpath resource. Any failure becomes
     * a ModuleException naming the argument.
     */
    public GroovyFile(String[] args) throws ModuleException {
        try {
            File file = new File(args[0]);
            GroovyCodeSource source = file.exists() ? new GroovyCodeSource(file)
                    : new GroovyCodeSource(getClass().getClassLoader().getResource(args[0]));
            Class<?> groovyClass = new GroovyClassLoader().parseClass(source);
            groovyObj = (GroovyObject) groovyClass.newInstance();
        }
        catch (Exception e) {
            throw new ModuleException("cannot initial groovy-file-module with this parameter: " + args[0], e);
        }
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        try {
            // The same script instance serves every call, so state it keeps persists between DTOs.
            dto = (ObservationGenericDTO) groovyObj.invokeMethod("process", new Object[] { dto, parameters });
        }
        catch (Exception e) {
            throw new ModuleException("cannot process groovy", e);
        }
        return dto;
    }
}

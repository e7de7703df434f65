package org.evrinor.dalsavik.mosaic.pl.routes.commons;

import java.io.File;
import java.util.ArrayList;

import org.apache.camel.main.Main;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

/** command line processing */
public abstract class RunAbstract extends Main {
	/** Loads the configuration from a {@code .properties} file given in {@code argList} and removes that argument from the list.
	 *
	 * @param argList
	 * @return the configuration, or {@code null} if no properties file was given
	 */
	protected static Configuration getConfig(ArrayList<String> argList) throws Exception {
		// Stays null when no argument contains ".properties".
		PropertiesConfiguration configuration = null;
		if (argList.size() > 0) {
			for (int i = 0; i < argList.size(); i++) {
				String arg = argList.get(i);
				// Any argument containing ".properties" is matched, not only one ending with it. A
				// missing file is an error, not skipped.
				if (arg.contains(".properties")) {
					File file = new File(arg);
					if (file.exists() && !file.isDirectory()) {
						configuration = new PropertiesConfiguration(file);
						// Removing it leaves only the other arguments in argList for the caller.
						argList.remove(i);
						i--;
					} else {
						throw new Exception("file " + arg + " not fount!");
					}
				}
			}
		}
		return configuration;
	}
}

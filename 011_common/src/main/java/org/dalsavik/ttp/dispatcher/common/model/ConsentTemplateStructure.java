package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The module tree of a consent template: the modules on the first level and the children of each
 * parent module.
 */
public class ConsentTemplateStructure implements Serializable {

	private static final long serialVersionUID = -3114536722508395740L;
	private final List<PolicyModuleKey> firstLevelModules = new ArrayList<PolicyModuleKey>();
	private final Map<PolicyModuleKey, List<PolicyModuleKey>> children = new HashMap<PolicyModuleKey, List<PolicyModuleKey>>();

	public List<PolicyModuleKey> getFirstLevelModules() {
		return firstLevelModules;
	}

	public Map<PolicyModuleKey, List<PolicyModuleKey>> getChildren() {
		return children;
	}
}

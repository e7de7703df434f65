// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// which modules stand on the first level and which are children of which.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsentTemplateStructureDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ModuleKeyDTO> firstLevelModules = new ArrayList<>();
	private Map<ModuleKeyDTO, ArrayList<ModuleKeyDTO>> children = new HashMap<>();

	public List<ModuleKeyDTO> getFirstLevelModules() {
		return firstLevelModules;
	}

	public void setFirstLevelModules(List<ModuleKeyDTO> firstLevelModules) {
		this.firstLevelModules = firstLevelModules;
	}

	public Map<ModuleKeyDTO, ArrayList<ModuleKeyDTO>> getChildren() {
		return children;
	}

	public void setChildren(Map<ModuleKeyDTO, ArrayList<ModuleKeyDTO>> children) {
		this.children = children;
	}
}

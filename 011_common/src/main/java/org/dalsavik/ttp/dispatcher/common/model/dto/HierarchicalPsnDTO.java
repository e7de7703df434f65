package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Older form of {@link SequencePsnDTO}: a chain of domains, each level pseudonymising the PSN of
 * the level below, starting with startValue.
 */
@Deprecated
public class HierarchicalPsnDTO implements Serializable {

	private static final long serialVersionUID = -1279146409212914405L;
	private final TreeMap<Integer, PsnDTO> domainPSNs = new TreeMap<Integer, PsnDTO>();
	private String startValue;
	private boolean generate = true;
	private boolean completed = false;

	/**
	 * Adding at a level that is already used replaces the earlier domain.
	 */
	public PsnDTO addDomain(String domain, int level) {
		PsnDTO dto = new PsnDTO();
		dto.setDomain(domain);
		domainPSNs.put(level, dto);
		return dto;
	}

	public SortedMap<Integer, PsnDTO> getDomainPSNs() {
		return domainPSNs;
	}

	public PsnDTO getPSN(Integer level) {
		return domainPSNs.get(level);
	}

	/**
	 * The first level whose domain equals the given one, ignoring case; null if none.
	 */
	public PsnDTO getPSNByDomain(String domain) {
		for (PsnDTO p : domainPSNs.values()) {
			if (p.getDomain().equalsIgnoreCase(domain)) {
				return p;
			}
		}
		return null;
	}

	public String getStartValue() {
		return startValue;
	}

	public void setStartValue(String startValue) {
		this.startValue = startValue;
	}

	public boolean isGenerate() {
		return generate;
	}

	public void setGenerate(boolean generate) {
		this.generate = generate;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}

// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// the key of a policy.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

public class PolicyKeyDTO extends KeyDTO {

	private static final long serialVersionUID = 1L;
}

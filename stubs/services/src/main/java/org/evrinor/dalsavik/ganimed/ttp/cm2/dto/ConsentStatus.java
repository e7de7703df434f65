// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// the state a signer gave a module.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

public enum ConsentStatus {
	ACCEPTED, DECLINED, NOT_ASKED, NOT_CHOOSEN, UNKNOWN
}

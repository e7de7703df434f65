package org.dalsavik.ttp.dispatcher.common.model.dto;

/**
 * Selects which value SequencePsnDTO.getReturnValue hands back from the stage sequence.
 */
public enum TargetValue {
   /** the generated Psn of target domain */
   LAST_PSN,
   /** the original input value of target domain, may be null */
   LAST_ORIGINAL_VALUE,
   /** get the second last Psn value ie previous */
   PREVIOUS_PSN,
   /** the original input value of previous domain */
   PREVIOUS_ORIGINAL_VALUE
}

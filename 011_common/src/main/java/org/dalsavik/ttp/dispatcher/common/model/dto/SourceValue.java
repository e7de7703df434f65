package org.dalsavik.ttp.dispatcher.common.model.dto;

/**
 * defines the source of the value
 * 
 */
public enum SourceValue
{
   /** take the interim result */
   PREVIOUS_PSN,
   /** take the original input value */
   PSN,
   /** the origin value of the last indexed domain */
   ORIGINAL_VALUE,
   /** the previous original value of second last indexed domain */
   PREVIOUS_ORIGINAL_VALUE,
   /** if middleman, get mpi id of dto */
   MPIDTO_MPIID,
   /** if middleman, get first mpi id of dto */
   MPIDTO_FIRSTMPIID
}

/*
 * Names the two kinds of observation value element and maps the exact constant names back to the
 * constants.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

public enum ObservationValueElementCategoryDTO
{
	OBSERVATION_VALUE,
	ENTITY_VALUE;
	
    public static ObservationValueElementCategoryDTO getEnum(String string)
    {
    	// The match is case-sensitive, and a null string throws NullPointerException.
    	if(string.equals(OBSERVATION_VALUE.toString())) return OBSERVATION_VALUE;
    	if(string.equals(ENTITY_VALUE.toString())) return ENTITY_VALUE;
    	throw new IllegalArgumentException("Unknown Enum string: " + string);
    }
}

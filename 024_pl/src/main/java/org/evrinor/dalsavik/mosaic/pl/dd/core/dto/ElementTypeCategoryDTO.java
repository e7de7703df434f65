package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

/**
 * Categories of the MOSAIC Data Dictionary
 * 
 */
public enum ElementTypeCategoryDTO {

	/**
	 * ElementTypeDTO starts with UNDEFINED until a category is set.
	 */
	DOMAIN,
	PROJECT,
	SOURCE,
	SOURCE_VERSION,
	ITEM_GROUP,
	ITEM,
	ITEM_VERSION,
	UNDEFINED;
	
}

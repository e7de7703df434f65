/*
 * Lists the three types a code list can have, with CLOSED as its default.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.core.dto;

public enum CodeListTypeDTO {
    CLOSED,
    OPEN,
    UNDEFINED
}

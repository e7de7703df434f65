/*
 * Two-valued result returned by the persist operations of DSAInterface.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa;

public enum DSAPersistCategory
{
    persist, already_persist
}

/*
 * Two sizes; NORMAL is the default of the touchSignatureSize key.
 */
package org.dalsavik.ttp.web.model;

public enum FieldDisplaySize {
    NORMAL,
    LARGE
}

/*
 * Three display modes; the signaturePlace key defaults to NONE.
 */
package org.dalsavik.ttp.web.model;

public enum FieldDisplayType {
    NONE,
    OPTIONAL,
    MANDATORY
}

/*
 * The patientSignatureType key takes these constant names and defaults to PATIENT_ONLY.
 */
package org.dalsavik.ttp.web.model;

public enum PatientSignatureType {
    NONE,
    PATIENT_ONLY,
    PATIENT_OPTIONAL,
    GUARDIAN_ONLY,
    GUARDIAN_OPTIONAL,
    TEMPLATE_DEPENDENT
}

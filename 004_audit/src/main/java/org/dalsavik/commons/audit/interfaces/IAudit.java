/*
 * Declares recording an AuditEntry with a boolean result, plus a boolean persistence switch.
 */
package org.dalsavik.commons.audit.interfaces;

import org.dalsavik.commons.audit.model.AuditEntry;

public interface IAudit {

    boolean audit(AuditEntry entry);

    void enablePersist(boolean persist);
}

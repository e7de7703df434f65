/*
 * Wraps each incoming audit entry in a persistence entity and hands it to the container-injected
 * entity manager of the "audit" unit. A shared flag, changeable at any time, decides whether
 * anything is written.
 */
package org.dalsavik.commons.audit.impl;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;

import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAudit.class)
public class Audit implements IAudit {

	@PersistenceContext(unitName = "audit", type = PersistenceContextType.TRANSACTION)
	private volatile EntityManager em;

	private volatile boolean persist = true;

	volatile Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public boolean audit(final AuditEntry auditEntry) {
		// The entity is built before the flag is checked, so the conversion runs even with
		// persisting disabled.
		final AuditEntryModel auditEntityModel = new AuditEntryModel(auditEntry);
		if (persist) {
			try {
				em.persist(auditEntityModel);
			} catch (final Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		// True is returned whether the entry was stored, skipped or failed.
		return true;
	}

	public void enablePersist(final boolean persist)
	{
		this.persist = persist;
	}

}

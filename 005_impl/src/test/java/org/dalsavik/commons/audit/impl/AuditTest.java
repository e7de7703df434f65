/*
 * Checks, against a live MariaDB, that the audit bean writes an entry while persisting is on and
 * that enablePersist(false) stops the next one; its private EntityManager is set by reflection.
 * Both audits run in one transaction. After commit the persistence context is cleared, so the
 * query reads the stored row, and getSingleResult fails if the second entry was written too.
 */
package org.dalsavik.commons.audit.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.dalsavik.commons.audit.model.AuditEntry;
import org.junit.jupiter.api.Test;

/** The audit bean on its entity in MariaDB, with the container's EntityManager set by hand. */
class AuditTest {

    @Test
    void auditWritesARowUntilPersistIsSwitchedOff() throws Exception {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("audit-test", Map.of(
                "javax.persistence.jdbc.url", "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dispatcher",
                "javax.persistence.jdbc.user", System.getProperty("db.user", "dalsavik"),
                "javax.persistence.jdbc.password", System.getProperty("db.password", "dalsavik")));
        EntityManager em = emf.createEntityManager();
        Audit audit = new Audit();
        Field field = Audit.class.getDeclaredField("em");
        field.setAccessible(true);
        field.set(audit, em);
        // A random resource makes only this run's rows match the query.
        String resource = "patient/" + UUID.randomUUID();

        em.getTransaction().begin();
        audit.audit(new AuditEntry("tester", "requestPSN", "test", resource).addAdditionalData("domain", "d1"));
        audit.enablePersist(false);
        audit.audit(new AuditEntry("tester", "requestPSN", "test", resource));
        em.getTransaction().commit();
        // Clearing drops the managed entities, so the query below loads the row from the database.
        em.clear();

        AuditEntryModel row = em.createQuery("select a from AuditEntryModel a where a.affectedResource = :r", AuditEntryModel.class)
                .setParameter("r", resource).getSingleResult();
        // Additional data is stored as key=value followed by "###": domain with d1 becomes
        // "domain=d1###".
        assertEquals("domain=d1###", row.getAddData());
        assertEquals("tester", row.getUser());
        em.close();
        emf.close();
    }
}

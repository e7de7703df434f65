/*
 * Tests the alias service against a live MariaDB through the persistence unit alias-test, putting
 * an EntityManager into the service's private em field by reflection in place of container
 * injection. The write runs in a transaction the test begins and commits itself. Reads use a
 * second EntityManager, so they see the committed row and not the writer's persistence context.
 */
package org.dalsavik.commons.alias.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.dalsavik.commons.alias.exception.ValueNotFoundException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The alias service on its entities in MariaDB, with the container's EntityManager set by hand. */
class AliasServiceTest {

    /**
     * Shared by all tests: opened once before them and closed after them.
     */
    private static EntityManagerFactory emf;

    @BeforeAll
    static void connect() {
        emf = Persistence.createEntityManagerFactory("alias-test", Map.of(
                "javax.persistence.jdbc.url", "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dispatcher",
                "javax.persistence.jdbc.user", System.getProperty("db.user", "dalsavik"),
                "javax.persistence.jdbc.password", System.getProperty("db.password", "dalsavik")));
    }

    @AfterAll
    static void close() {
        emf.close();
    }

    /**
     * Looks the field up by the name "em"; if the service renames it, getDeclaredField throws
     * NoSuchFieldException.
     */
    private static AliasService service(EntityManager em) throws ReflectiveOperationException {
        AliasService service = new AliasService();
        Field field = AliasService.class.getDeclaredField("em");
        field.setAccessible(true);
        field.set(service, em);
        return service;
    }

    @Test
    void addedAliasIsFoundByAliasAndContext() throws Exception {
        // A random alias keeps reruns apart from rows left in the database.
        String alias = "key-" + UUID.randomUUID();
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // As the asserts below read it, this stores value system-a for the alias in context
        // ApiKey2System.
        service(em).addAlias(alias, "system-a", "ApiKey2System");
        em.getTransaction().commit();
        em.close();

        AliasService reader = service(emf.createEntityManager());
        assertEquals("system-a", reader.getValue(alias, "ApiKey2System"));
        assertEquals("ApiKey2System", reader.getAlias(alias, "ApiKey2System").getAliasContext());
        // A wrong context or an unknown alias throws ValueNotFoundException instead of returning
        // null.
        assertThrows(ValueNotFoundException.class, () -> reader.getValue(alias, "PSN"));
        assertThrows(ValueNotFoundException.class, () -> reader.getValue("unknown-" + alias, "ApiKey2System"));
    }
}

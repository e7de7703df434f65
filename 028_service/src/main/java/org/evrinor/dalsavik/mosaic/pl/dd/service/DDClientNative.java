/*
 * Opens a JPA EntityManager on the persistence unit "dd_load_persist_local" using JDBC settings
 * passed to a constructor. Each constructor first stores the url, driver and optional credentials,
 * then calls createEntityManager, which reads them back through the getters.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.service;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;

public class DDClientNative extends DDServiceCore {
    private String url;
    private String driver;
    private String user;
    private String password;

    /**
     * Credentials and driver are added only when non-null and non-empty, so the unit's own values
     * then apply. The url is always put, even when null. A PersistenceException from the factory
     * escapes the constructor.
     */
    private void createEntityManager() throws PersistenceException {
        Map<String, String> emProperties = new HashMap<String, String>();

        if (getUser() != null && !getUser().isEmpty()) {
            emProperties.put("javax.persistence.jdbc.user", getUser());
        }

        if (getPassword() != null && !getPassword().isEmpty()) {
            emProperties.put("javax.persistence.jdbc.password", getPassword());
        }

        if (getDriver() != null && !getDriver().isEmpty()) {
            emProperties.put("javax.persistence.jdbc.driver", getDriver());
        }

        emProperties.put("javax.persistence.jdbc.url", getUrl());

        EntityManagerFactory emf = Persistence.createEntityManagerFactory("dd_load_persist_local", emProperties);
        // Stores the new EntityManager in the inherited field em.
        em = emf.createEntityManager();
    }

    public DDClientNative(String connectionUrl, String driver) throws DDException {
        this.url = connectionUrl;
        this.driver = driver;
        createEntityManager();
    }

    public DDClientNative(String connectionUrl) throws DDException {
        this.url = connectionUrl;
        // The prefix match ignores case, so "JDBC:H2:mem:x" selects org.h2.Driver. An unknown
        // prefix leaves driver null, and the driver property is then left out.
        if (connectionUrl.toLowerCase().startsWith("jdbc:oracle:")) {
            this.driver = "oracle.jdbc.OracleDriver";
        } else if (connectionUrl.toLowerCase().startsWith("jdbc:mysql:")) {
            this.driver = "com.mysql.jdbc.Driver";
        } else if (connectionUrl.toLowerCase().startsWith("jdbc:postgresql:")) {
            this.driver = "org.postgresql.Driver";
        } else if (connectionUrl.toLowerCase().startsWith("jdbc:h2:")) {
            this.driver = "org.h2.Driver";
        }

        createEntityManager();
    }

    public DDClientNative(String connectionUrl, String user, String passwd, String driver) throws DDException {
        this.url = connectionUrl;
        this.user = user;
        this.password = passwd;
        this.driver = driver;
        createEntityManager();
    }

    // args is either {url, driver} or {url, user, password, driver}
    public DDClientNative(String[] args) throws DDException {
        // Exactly two entries mean url and driver. Any other length reads indices 0 to 3, so an
        // array of one or three entries throws ArrayIndexOutOfBoundsException, and extra entries
        // are ignored.
        if (args.length == 2) {
            this.url = args[0];
            this.driver = args[1];
        } else {
            this.url = args[0];
            this.user = args[1];
            this.password = args[2];
            this.driver = args[3];
        }

        createEntityManager();
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getDriver() {
        return driver;
    }

}

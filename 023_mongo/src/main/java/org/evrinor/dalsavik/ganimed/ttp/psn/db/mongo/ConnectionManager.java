/*
 * Lazily creates and caches one process-wide reactive MongoDB client and one database handle, with
 * both guarded by a single static lock. getDatabase() obtains the client through getClient(),
 * which resolves the connection string from the system property ttp.gpas.db.uri and falls back to
 * the environment variable TTP_GPAS_MONGO_URI when the property is unset. The database name is
 * resolved the same way from its own property and variable.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo;

import com.mongodb.reactivestreams.client.MongoClient;
import com.mongodb.reactivestreams.client.MongoClients;
import com.mongodb.reactivestreams.client.MongoDatabase;

import java.util.concurrent.locks.ReentrantLock;

public final class ConnectionManager {

    private static final String URI_ENV = "TTP_GPAS_MONGO_URI";
    private static final String DB_ENV = "TTP_GPAS_MONGO_DB_NAME";

    private static final String URI_SYS_PROP = "ttp.gpas.db.uri";
    private static final String DB_SYS_PROP = "ttp.gpas.db.name";

    /**
     * Reentrant because getClient() and getDatabase() call the other accessors while they already
     * hold it.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    private static MongoClient mongoClient;

    private static MongoDatabase database;

    private ConnectionManager() {
    }

    public static MongoClient getClient(final String uri) {
        lock.lock();
        try {
            // Once a client exists, later calls return it and the passed uri is ignored.
            if (mongoClient != null) {
                return mongoClient;
            }
            mongoClient = MongoClients.create(uri);
            return mongoClient;
        } finally {
            lock.unlock();
        }
    }

    public static MongoClient getClient() {
        lock.lock();
        try {
            if (mongoClient != null) {
                return mongoClient;
            }
            return getClient(System.getProperty(URI_SYS_PROP, System.getenv(URI_ENV)));
        } finally {
            lock.unlock();
        }
    }

    public static MongoDatabase getDatabase() {
        lock.lock();
        try {
            if (database != null) {
                return database;
            }
            database = getClient().getDatabase(System.getProperty(DB_SYS_PROP, System.getenv(DB_ENV)));
            return database;
        } finally {
            lock.unlock();
        }
    }
}

package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader;

/**
 * Reads a post-processor script statement by statement. One reader is reloaded for every script.
 */
public interface PpReaderInterface {

    /**
     * Sets the script to read and starts at its beginning.
     */
    void load(String script) throws PpReaderException;

    /**
     * Returns the next statement, or null at the end of the script.
     */
    PpTask read() throws PpReaderException;

    /**
     * The text of the statement read last, for error messages.
     */
    String getCurrentMatchString();
}

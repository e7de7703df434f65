/*
 * Checked exception for failed module loading, attribute parsing or queue processing, carrying a
 * message and an optional cause.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor;

public class PostProcessorException extends Exception {
    private static final long serialVersionUID = -545142640184558276L;

    public PostProcessorException() {
    }

    public PostProcessorException(String string) {
        super(string);
    }

    public PostProcessorException(String string, Exception e) {
        super(string, e);
    }

}

package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader;

/**
 * Checked failure of a post-processor script reader: the script cannot be parsed. The
 * PostProcessor wraps it in a PostProcessorException.
 */
public class PpReaderException extends Exception {
    private static final long serialVersionUID = 4387019246617348920L;

    public PpReaderException(String string) {
        super(string);
    }

    public PpReaderException(String string, Throwable e) {
        super(string, e);
    }
}

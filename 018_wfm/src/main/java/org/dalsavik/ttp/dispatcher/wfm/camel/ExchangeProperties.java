package org.dalsavik.ttp.dispatcher.wfm.camel;

/**
 * Exchange header names; each constant's value is the literal key used on the exchange.
 */
public class ExchangeProperties {

    /**
     * This property determines whether the MPI should be persisted or not.
     */
    public static final String PERSIST_MPI = "exchange.header.mpi.persist";

    public static final String ERROR_CODE = "exchange.header.error.code";

    public static final String ERROR_EXCEPTION = "exchange.header.error.exception";
}

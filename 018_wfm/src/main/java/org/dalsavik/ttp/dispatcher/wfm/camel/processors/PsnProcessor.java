/*
 * Wraps a PSN connector so that the PSN processors extending it can share pseudonym lookup,
 * creation and reverse resolution. The public methods take the domain first and the value second,
 * and hand both to the connector in the opposite order. The two deprecated variants read from the
 * same SinglePsnDTO and write their result back into it.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.dto.SinglePsnDTO;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base processor for PSN requests
 */
public class PsnProcessor extends CommonProcessor {

    /** Connector to the PSN service */
    protected volatile IPSNConnector connector;

    /** Configuration Manager */
    protected volatile IConfigManager config;

    /**
     * Built from getClass(), so entries are logged under the concrete subclass name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Constructor
     * @param connector to PSN service
     * @param config manager
     */
    public PsnProcessor(IPSNConnector connector, IConfigManager config) {
        this.connector = connector;
        this.config = config;
    }
    /**
     * Fills in the pseudonym for the DTO's original value and returns the same DTO instance, now
     * changed.
     */
    @Deprecated
    public SinglePsnDTO getPsn(SinglePsnDTO singlePsnDto) throws DispatcherException {

        String psn = connector.getPseudonymFor(singlePsnDto.getOriginalValue(), singlePsnDto.getDomain());

        singlePsnDto.setValue(psn);
        return singlePsnDto;
    }

    /**
     * Reverse of getPsn: the DTO's pseudonym is resolved and stored as its original value on the
     * same instance.
     */
    @Deprecated
    public SinglePsnDTO getValueFor(SinglePsnDTO singlePsnDto) throws DispatcherException {

        String origValue = connector.getValueFor(singlePsnDto.getValue(), singlePsnDto.getDomain());

        singlePsnDto.setOriginalValue(origValue);
        return singlePsnDto;
    }

    public String getValueFor(String domain, String psn) throws DispatcherException {

        String origValue = connector.getValueFor( psn, domain);

        return origValue;
    }

    public String getOrCreatePsn(String domain, String identifier) throws DispatcherException {
        logger.trace("GetOrCreatePsn: domain='{}', identifier='{}'", domain, identifier);
        return connector.getOrCreatePseudonymFor(identifier, domain);
    }

    public String getPsn(String domain, String identifier) throws DispatcherException {
        return  connector.getPseudonymFor(identifier, domain);
    }

}

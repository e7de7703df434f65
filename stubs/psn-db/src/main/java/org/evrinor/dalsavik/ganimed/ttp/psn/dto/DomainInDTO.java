/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.dto;

import java.io.Serializable;

import org.evrinor.dalsavik.ganimed.ttp.psn.config.DomainConfig;
import org.evrinor.dalsavik.ttp.dto.ExpirationPropertiesDTO;

/**
 * What a domain is created from.
 */
public class DomainInDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String checkDigitClass;
    private String alphabet;
    private DomainConfig config = new DomainConfig();
    private String comment;
    private ExpirationPropertiesDTO expirationProperties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCheckDigitClass() {
        return checkDigitClass;
    }

    public void setCheckDigitClass(String checkDigitClass) {
        this.checkDigitClass = checkDigitClass;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    public DomainConfig getConfig() {
        return config;
    }

    public void setConfig(DomainConfig config) {
        this.config = config;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ExpirationPropertiesDTO getExpirationProperties() {
        return expirationProperties;
    }

    public void setExpirationProperties(ExpirationPropertiesDTO expirationProperties) {
        this.expirationProperties = expirationProperties;
    }
}

/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.config;

import java.io.Serializable;

import org.evrinor.dalsavik.ganimed.ttp.psn.enums.ForceCache;
import org.evrinor.dalsavik.ganimed.ttp.psn.enums.ValidateViaParents;

/**
 * Settings of a pseudonym domain. toString() gives the domain's properties string (KEY=VALUE;...).
 */
public class DomainConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int maxDetectedErrors;
    private String psnPrefix = "";
    private String psnSuffix = "";
    private int psnLength;
    private ForceCache forceCache = ForceCache.DEFAULT;
    private int useLastCharAsDelimiterAfterXChars;
    private ValidateViaParents validateValuesViaParents = ValidateViaParents.OFF;
    private boolean multiPsnDomain;
    private boolean psnsDeletable;
    private boolean includePrefixInCheckDigitCalculation;
    private boolean includeSuffixInCheckDigitCalculation;
    private boolean sendNotificationsWeb;

    public DomainConfig() {
    }

    public DomainConfig(final DomainConfig other) {
        if (other != null) {
            maxDetectedErrors = other.maxDetectedErrors;
            psnPrefix = other.psnPrefix;
            psnSuffix = other.psnSuffix;
            psnLength = other.psnLength;
            forceCache = other.forceCache;
            useLastCharAsDelimiterAfterXChars = other.useLastCharAsDelimiterAfterXChars;
            validateValuesViaParents = other.validateValuesViaParents;
            multiPsnDomain = other.multiPsnDomain;
            psnsDeletable = other.psnsDeletable;
            includePrefixInCheckDigitCalculation = other.includePrefixInCheckDigitCalculation;
            includeSuffixInCheckDigitCalculation = other.includeSuffixInCheckDigitCalculation;
            sendNotificationsWeb = other.sendNotificationsWeb;
        }
    }

    public int getMaxDetectedErrors() {
        return maxDetectedErrors;
    }

    public void setMaxDetectedErrors(int maxDetectedErrors) {
        this.maxDetectedErrors = maxDetectedErrors;
    }

    public String getPsnPrefix() {
        return psnPrefix;
    }

    public void setPsnPrefix(String psnPrefix) {
        this.psnPrefix = psnPrefix;
    }

    public String getPsnSuffix() {
        return psnSuffix;
    }

    public void setPsnSuffix(String psnSuffix) {
        this.psnSuffix = psnSuffix;
    }

    public int getPsnLength() {
        return psnLength;
    }

    public void setPsnLength(int psnLength) {
        this.psnLength = psnLength;
    }

    public ForceCache getForceCache() {
        return forceCache;
    }

    public void setForceCache(ForceCache forceCache) {
        this.forceCache = forceCache == null ? ForceCache.DEFAULT : forceCache;
    }

    public int getUseLastCharAsDelimiterAfterXChars() {
        return useLastCharAsDelimiterAfterXChars;
    }

    public void setUseLastCharAsDelimiterAfterXChars(int useLastCharAsDelimiterAfterXChars) {
        this.useLastCharAsDelimiterAfterXChars = useLastCharAsDelimiterAfterXChars;
    }

    public ValidateViaParents getValidateValuesViaParents() {
        return validateValuesViaParents;
    }

    public void setValidateValuesViaParents(ValidateViaParents validateValuesViaParents) {
        this.validateValuesViaParents = validateValuesViaParents == null ? ValidateViaParents.OFF : validateValuesViaParents;
    }

    public boolean isMultiPsnDomain() {
        return multiPsnDomain;
    }

    public void setMultiPsnDomain(boolean multiPsnDomain) {
        this.multiPsnDomain = multiPsnDomain;
    }

    public boolean isPsnsDeletable() {
        return psnsDeletable;
    }

    public void setPsnsDeletable(boolean psnsDeletable) {
        this.psnsDeletable = psnsDeletable;
    }

    public boolean isIncludePrefixInCheckDigitCalculation() {
        return includePrefixInCheckDigitCalculation;
    }

    public void setIncludePrefixInCheckDigitCalculation(boolean includePrefixInCheckDigitCalculation) {
        this.includePrefixInCheckDigitCalculation = includePrefixInCheckDigitCalculation;
    }

    public boolean isIncludeSuffixInCheckDigitCalculation() {
        return includeSuffixInCheckDigitCalculation;
    }

    public void setIncludeSuffixInCheckDigitCalculation(boolean includeSuffixInCheckDigitCalculation) {
        this.includeSuffixInCheckDigitCalculation = includeSuffixInCheckDigitCalculation;
    }

    public boolean isSendNotificationsWeb() {
        return sendNotificationsWeb;
    }

    public void setSendNotificationsWeb(boolean sendNotificationsWeb) {
        this.sendNotificationsWeb = sendNotificationsWeb;
    }

    @Override
    public String toString() {
        return "PSN_PREFIX=" + psnPrefix + ";PSN_SUFFIX=" + psnSuffix + ";PSN_LENGTH=" + psnLength + ";MAX_DETECTED_ERRORS=" + maxDetectedErrors
                + ";USE_LAST_CHAR_AS_DELIMITER_AFTER_X_CHARS=" + useLastCharAsDelimiterAfterXChars + ";MULTI_PSN_DOMAIN=" + multiPsnDomain
                + ";PSNS_DELETABLE=" + psnsDeletable + ";FORCE_CACHE=" + forceCache + ";VALIDATE_VALUES_VIA_PARENTS=" + validateValuesViaParents
                + ";INCLUDE_PREFIX_IN_CHECK_DIGIT_CALCULATION=" + includePrefixInCheckDigitCalculation
                + ";INCLUDE_SUFFIX_IN_CHECK_DIGIT_CALCULATION=" + includeSuffixInCheckDigitCalculation + ";SEND_NOTIFICATIONS_WEB=" + sendNotificationsWeb;
    }
}

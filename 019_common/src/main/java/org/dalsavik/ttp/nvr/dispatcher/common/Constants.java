/*
 * Shared string keys: field names for extra dispatcher data, and names of configuration properties
 * for the PSN domains and the redirect URL.
 */
package org.dalsavik.ttp.nvr.dispatcher.common;

public class Constants {
    public static class DispatcherExtData {
        public static final String BIRTHDATE = "birthdate";
        public static final String GENDER = "gender";
        public static final String SITE = "site";
    }

    /**
     * Each constant is a property key, not the configured value.
     */
    public static class ConfigProperty{
        public static final String PSN_DOMAIN_PREFIX = "nvr.psn.domain.site.prefix";
        public static final String OC_DOMAIN = "nvr.psn.domain.oc";
        public static final String REDIRECT = "nvr.redirect.url";
    }
}

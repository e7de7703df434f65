package org.dalsavik.ttp.web.converter;

import jakarta.faces.convert.FacesConverter;

/**
 * Converts dates into {@link String} according to the pattern in {@code ui.date.pattern.time} of the {@code cmsg} resource bundle.
 */
@FacesConverter("time")
public class TimeConverter extends AbstractDateTimeConverter {
    /**
     * Bundle key whose value is the SimpleDateFormat pattern for times.
     */
    @Override
    protected String getPatternBundleKey() {
        return "ui.date.pattern.time";
    }
}

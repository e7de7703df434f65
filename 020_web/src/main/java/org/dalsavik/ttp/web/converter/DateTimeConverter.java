package org.dalsavik.ttp.web.converter;

import jakarta.faces.convert.FacesConverter;

/**
 * Converts dates into {@link String} according to the pattern in {@code ui.date.pattern.datetime} of the {@code cmsg} resource bundle.
 */
@FacesConverter("datetime")
public class DateTimeConverter extends AbstractDateTimeConverter {
    /**
     * Bundle key whose value is the SimpleDateFormat pattern for date and time.
     */
    @Override
    protected String getPatternBundleKey() {
        return "ui.date.pattern.datetime";
    }
}

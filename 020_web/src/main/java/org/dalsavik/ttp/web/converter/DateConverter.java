package org.dalsavik.ttp.web.converter;

import jakarta.faces.convert.FacesConverter;

/**
 * Converts dates into {@link String} according to the pattern in {@code ui.date.pattern.date} of the {@code cmsg} resource bundle.
 */
@FacesConverter("date")
public class DateConverter extends AbstractDateTimeConverter {
    /**
     * Bundle key whose value is the SimpleDateFormat pattern for dates.
     */
    @Override
    protected String getPatternBundleKey() {
        return "ui.date.pattern.date";
    }
}

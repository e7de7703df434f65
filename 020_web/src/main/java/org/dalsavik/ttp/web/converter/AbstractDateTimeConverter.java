/*
 * Base for JSF converters between Date and text, whose pattern is read from the "cmsg" bundle
 * under a key supplied by each subclass. Parsed formats are cached once per pattern in a static
 * map, and each call works on a clone, since SimpleDateFormat keeps mutable parse state. The JSF
 * entry point getAsObject first records the component's "label" attribute and then delegates, so
 * the label is set before a parse error message is built. Parse failures become an error-severity
 * ConverterException.
 */
package org.dalsavik.ttp.web.converter;

import jakarta.faces.application.FacesMessage;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.faces.convert.ConverterException;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for dates that uses a cached {@link SimpleDateFormat} per pattern
 * with {@link SimpleDateFormat#setLenient(boolean)} set to {@code false} so that
 * invalid dates are rejected.
 */
public abstract class AbstractDateTimeConverter implements Converter<Date> {

    /**
     * Shared by every subclass and keyed only by pattern text, so converters whose bundle gives
     * the same pattern share one entry.
     */
    private static final Map<String, SimpleDateFormat> simpleDateFormats = new ConcurrentHashMap<>();

    /**
     * Holds the label from the most recent getAsObject call on this instance.
     */
    private transient String componentLabel;

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    public SimpleDateFormat getSimpleDateFormat(String pattern) {
        // The cached instance is never handed out; only clones are, so callers can change or use
        // them freely.
        return (SimpleDateFormat) simpleDateFormats.computeIfAbsent(pattern, this::createSimpleDateFormat).clone();
    }

    protected SimpleDateFormat createSimpleDateFormat(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Strict parsing rejects impossible dates, such as a 31st of February, instead of rolling
        // them into the next month.
        sdf.setLenient(false);
        return sdf;
    }

    @Override
    public Date getAsObject(FacesContext context, UIComponent component, String value) {
        final Object label = component != null ? component.getAttributes().get("label") : null;
        componentLabel = label != null ? label.toString() : null;
        return getAsObject(value);
    }

    protected Date getAsObject(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        } else {
            try {
                // DateFormat.parse(String) needs only a prefix to match, so trailing characters
                // after a valid date are ignored.
                return getSimpleDateFormat(getPattern()).parse(value);
            } catch (ParseException e) {
                String msg;
                if (componentLabel != null) {
                    msg = getBundleString("user.message.invalidDate.labeled");
                    // The labeled text gets the component label in its {0} placeholder.
                    msg = MessageFormat.format(msg, componentLabel);
                } else {
                    msg = getBundleString("user.message.invalidDate");
                }
                logger.warn(msg, e);
                final FacesMessage facesMessage = new FacesMessage(msg);
                facesMessage.setSeverity(FacesMessage.SEVERITY_ERROR);
                // Error severity makes JSF show the message as an error; the ParseException is
                // kept as the cause.
                throw new ConverterException(facesMessage, e);
            }
        }
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Date value) {
        return getAsString(value);
    }

    protected String getAsString(Object value) {
        // null becomes an empty string, so the field shows blank.
        return value == null ? "" : getSimpleDateFormat(getPattern()).format(value);
    }

    protected String getPattern() {
        return getBundleString(getPatternBundleKey());
    }

    protected abstract String getPatternBundleKey();

    /**
     * Needs a current FacesContext; a missing key makes ResourceBundle throw
     * MissingResourceException.
     */
    protected String getBundleString(String key) {
        FacesContext fc = FacesContext.getCurrentInstance();
        ResourceBundle bundle = fc.getApplication().getResourceBundle(fc, "cmsg");
        return bundle.getString(key);
    }
}

/*
 * Request-scoped helper methods for pages: HTML-to-text, null-tolerant string edits, digit
 * grouping, byte sizes, conversions from LocalDate and LocalDateTime to Date, rounding, truncation
 * and message formatting. Most methods return null when given null instead of throwing. The
 * thousands separator and the message patterns come from bundles reached through the inherited
 * getCommonBundle and getBundle.
 */
package org.dalsavik.ttp.web.controller;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;

@RequestScoped
@Named("webUtil")
public class WebUtil extends AbstractBean implements Serializable {

    public String sanitizeHtml(String string) {
        if (string == null) {
            return null;
        }
        // Jsoup parses the input and keeps only its text content, decoding entities and
        // normalizing whitespace, so "<b>Hi</b>  there" gives "Hi there".
        return Jsoup.parse(string).text();
    }

    public String replace(String string, String find, String replace) {
        if (string == null) {
            return null;
        } else {
            // A null search or replacement string leaves the input unchanged.
            if (find == null || replace == null) {
                return string;
            } else {
                return string.replace(find, replace);
            }
        }
    }

    public String showTimeInAutoFormat(long milliseconds) {
        return time.getTimeInAutoFormat(milliseconds);
    }

    public String groupInt(int number) {
        return groupLong(number);
    }

    /**
     * Trace for -1234567: sign "-", digits "1234567", reversed "7654321", split after every third
     * character into "765","432","1", joined with the separator "," to "765,432,1", reversed back
     * to "1,234,567", then prefixed with "-".
     */
    public String groupLong(long number) {
        // keep the sign out of the digit grouping
        String sign = number < 0 ? "-" : "";
        String digits = String.valueOf(number).substring(sign.length());
        if (digits.length() > 3) {
            String groupedNumber = new StringBuilder(digits).reverse().toString();
            String[] groups = groupedNumber.split("(?<=\\G...)");
            return sign + new StringBuilder(String.join(getCommonBundle().getString("ui.number.separator.1000"), groups)).reverse().toString();
        } else {
            // Numbers with at most three digits need no separator.
            return String.valueOf(number);
        }
    }

    public String getSizeInMB(Long bytes) {
        // 1572864 bytes gives "1.50 MB"; String.format uses the default locale, so the decimal
        // mark may be a comma.
        return bytes == null ? "" : String.format("%.2f", bytes / 1024.0 / 1024.0) + " MB";
    }

    public Date getLocalDateAsDate(LocalDate localDate) {
        // The LocalDate is read as midnight in the system default time zone.
        return localDate == null ? null : Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public Date getLocalDateTimeAsDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds HALF_UP to 2.68 rather
        // than the 2.67 its binary value would give.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Example: cut("abcdef", 3, "...") gives "abcde"[0..3] plus the delimiter, "abc..."; text no
     * longer than length is returned as is.
     */
    public String cut(String text, int length, String delimiter) {
        if (text != null && text.length() > length) {
            return text.substring(0, length).concat(delimiter);
        } else return text;
    }

    @Override
    public String formatMessage(String key, List<String> parameters) {
        // Example: a pattern "{0} of {1}" with ["3","5"] gives "3 of 5".
        return new MessageFormat(getBundle().getString(key)).format(parameters.toArray());
    }

    public String capitalize(String input) {
        return input == null ? null : StringUtils.capitalize(input);
    }

    /**
     * Upper and lower casing use the default locale.
     */
    public String toUpperCase(String input) {
        return input == null ? null : input.toUpperCase();
    }

    public String toLowerCase(String input) {
        return input == null ? null : input.toLowerCase();
    }

    public void dummy() {
    }
}

package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

import com.mongodb.client.model.Updates;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.DomainConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.ModelFactory;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSN;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Statistic;
import org.evrinor.dalsavik.ganimed.ttp.psn.enums.ForceCache;
import org.evrinor.dalsavik.ganimed.ttp.psn.enums.ValidateViaParents;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ttp.util.Dates;
import org.evrinor.dalsavik.ttp.util.ExpirationPropertiesObject;

public final class ConvertUtils {

    private static final String KEY_CONFIG_MAX_DETECTED_ERRORS = "maxDetectedErrors";

    /**
     * Date-time form for domain timestamps and statistic entry dates. Seconds are the finest unit
     * kept, so milliseconds and nanoseconds are dropped when a value becomes a string.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String KEY_CONFIG_VALIDATE_VALUES_VIA_PARENTS = "validateValuesViaParents";

    private static final String KEY_CONFIG_PSN_SUFFIX = "psnSuffix";

    private static final String KEY_CONFIG_PSN_LENGTH = "psnLength";

    private static final String KEY_CONFIG_FORCE_CACHE = "forceCache";

    private static final String KEY_CONFIG_PSN_PREFIX = "psnPrefix";

    private static final String KEY_CONFIG_USE_CHAR_AS_DELIMITER = "useCharAsDelimiterAfterXChars";

    private static final String KEY_CONFIG_IS_SEND_NOTI_WEB = "isSendNotificationsWeb";

    private static final String KEY_CONFIG_IS_MULTI_PSN = "isMultiPsnDomain";

    private static final String KEY_CONFIG_IS_DELETABLE = "isPsnsDeletable";

    private static final String KEY_CONFIG_IS_INCLUDE_PREFIX_CHECK_CALC = "isIncludePrefixInCheckDigitCalculation";

    private static final String KEY_CONFIG_IS_INCLUDE_SUFFIX_CHECK_CALC = "isIncludeSuffixInCheckDigitCalculation";

    private static final String KEY_EXP_PROPS_EXP_DATE = "expirationDate";

    private static final String KEY_EXP_PROPS_VALID_DURATION = "validDuration";

    /**
     * Date-only form for the fixed expiration date, so any time of day is dropped.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");


    private ConvertUtils() {
    }

    /**
     * @param config The DomainConfiguration to convert
     * @return The mongo-document
     */
    public static Document toDocument(final DomainConfig config) {
        final var doc = new Document();
        doc.put(KEY_CONFIG_MAX_DETECTED_ERRORS, config.getMaxDetectedErrors());
        doc.put(KEY_CONFIG_PSN_SUFFIX, config.getPsnSuffix());
        doc.put(KEY_CONFIG_PSN_LENGTH, config.getPsnLength());
        doc.put(KEY_CONFIG_FORCE_CACHE, config.getForceCache().name());
        doc.put(KEY_CONFIG_PSN_PREFIX, config.getPsnPrefix());
        doc.put(KEY_CONFIG_USE_CHAR_AS_DELIMITER, config.getUseLastCharAsDelimiterAfterXChars());
        doc.put(KEY_CONFIG_VALIDATE_VALUES_VIA_PARENTS, config.getValidateValuesViaParents().name());
        doc.put(KEY_CONFIG_IS_MULTI_PSN, config.isMultiPsnDomain());
        doc.put(KEY_CONFIG_IS_DELETABLE, config.isPsnsDeletable());
        doc.put(KEY_CONFIG_IS_INCLUDE_PREFIX_CHECK_CALC, config.isIncludePrefixInCheckDigitCalculation());
        doc.put(KEY_CONFIG_IS_INCLUDE_SUFFIX_CHECK_CALC, config.isIncludeSuffixInCheckDigitCalculation());
        doc.put(KEY_CONFIG_IS_SEND_NOTI_WEB, config.isSendNotificationsWeb());
        return doc;
    }

    /**
     * @param doc The config in document-form
     * @return The converted DomainConfig
     * @throws InvalidParameterException on failed conversion
     */
    public static DomainConfig toDomainConfig(final Document doc) throws InvalidParameterException {
        final var config = new DomainConfig();
        config.setMaxDetectedErrors(doc.getInteger(KEY_CONFIG_MAX_DETECTED_ERRORS));
        config.setPsnPrefix(doc.getString(KEY_CONFIG_PSN_PREFIX));
        config.setPsnLength(doc.getInteger(KEY_CONFIG_PSN_LENGTH));
        config.setPsnSuffix(doc.getString(KEY_CONFIG_PSN_SUFFIX));
        config.setForceCache(ForceCache.valueOf(doc.getString(KEY_CONFIG_FORCE_CACHE)));
        config.setUseLastCharAsDelimiterAfterXChars(doc.getInteger(KEY_CONFIG_USE_CHAR_AS_DELIMITER));
        config.setValidateValuesViaParents(ValidateViaParents.valueOf(doc.getString(KEY_CONFIG_VALIDATE_VALUES_VIA_PARENTS)));
        config.setPsnsDeletable(doc.getBoolean(KEY_CONFIG_IS_DELETABLE));
        config.setMultiPsnDomain(doc.getBoolean(KEY_CONFIG_IS_MULTI_PSN));
        config.setSendNotificationsWeb(doc.getBoolean(KEY_CONFIG_IS_SEND_NOTI_WEB));
        config.setIncludePrefixInCheckDigitCalculation(doc.getBoolean(KEY_CONFIG_IS_INCLUDE_PREFIX_CHECK_CALC));
        config.setIncludeSuffixInCheckDigitCalculation(doc.getBoolean(KEY_CONFIG_IS_INCLUDE_SUFFIX_CHECK_CALC));
        return config;
    }

    /**
     * The domain name becomes the document _id, so a name can occur only once in the collection.
     * Config and expiration properties are stored as nested documents, and both timestamps use the
     * date-time string form.
     */
    public static Document toDocument(final Domain domain) {
        final var doc = new Document();
        doc.put(ModelConstants.ID_KEY, domain.getName());
        doc.put(DomainModel.KEY_LABEL, domain.getLabel());
        doc.put(DomainModel.KEY_COMMENT, domain.getComment());
        doc.put(DomainModel.KEY_ALPHABET, domain.getAlphabet());
        doc.put(DomainModel.KEY_CONFIG, toDocument(domain.getConfig()));
        doc.put(DomainModel.KEY_GENERATOR_CLASS, domain.getGeneratorClass());
        doc.put(DomainModel.KEY_PROP_STRING, domain.getPropertiesString());
        doc.put(DomainModel.KEY_UPDATE_TS, toString(domain.getUpdateTimestamp()));
        doc.put(DomainModel.KEY_EXPIRATION_PROPS, toDocument(domain.getExpirationPropertiesObject()));
        doc.put(DomainModel.KEY_CREATE_TS, toString(domain.getCreateTimestamp()));
        return doc;
    }

    /**
     * Does not update the domain-relations.
     */
    public static Bson toUpdateBson(final Domain domain) {
        // No name + CreateTimestamp
        return Updates.combine(
                Updates.set(DomainModel.KEY_LABEL, domain.getLabel()),
                Updates.set(DomainModel.KEY_COMMENT, domain.getComment()),
                Updates.set(DomainModel.KEY_ALPHABET, domain.getAlphabet()),
                Updates.set(DomainModel.KEY_CONFIG, toDocument(domain.getConfig())),
                Updates.set(DomainModel.KEY_GENERATOR_CLASS, domain.getGeneratorClass()),
                Updates.set(DomainModel.KEY_PROP_STRING, domain.getPropertiesString()),
                Updates.set(DomainModel.KEY_UPDATE_TS, toString(domain.getUpdateTimestamp())),
                Updates.set(DomainModel.KEY_EXPIRATION_PROPS, toDocument(domain.getExpirationPropertiesObject())));
    }

    public static Document toDocument(final ExpirationPropertiesObject props) {
        final var doc = new Document();
        // The expiration date is written date-only. A valid duration of 30 days is written as
        // "P30D", which toExpirationPropertiesObject turns back into a Period with Period.parse.
        doc.put(KEY_EXP_PROPS_EXP_DATE, toString((Date) props.getExpirationDate()));
        doc.put(KEY_EXP_PROPS_VALID_DURATION, props.getValidDuration() != null ? props.getValidDuration().toString() : "");
        return doc;
    }


    public static ExpirationPropertiesObject toExpirationPropertiesObject(final Document document) {
        // A domain document without expirationProperties yields an object with neither a date nor
        // a duration.
        if (document == null) {
            return new ExpirationPropertiesObject(null, null);
        }
        final var expDateStr = document.getString(KEY_EXP_PROPS_EXP_DATE);
        final var validDurationStr = document.getString(KEY_EXP_PROPS_VALID_DURATION);
        return new ExpirationPropertiesObject(StringUtils.isNotEmpty(expDateStr) ? toDate(expDateStr) : null,
                StringUtils.isNotEmpty(validDurationStr) ? Period.parse(validDurationStr) : null);
    }

    /**
     * Builds one parent/child relation entry, with the parent name under parentDomain and the
     * child name under domain.
     */
    public static Document toDocument(final String parentDomain, final String child) {
        final var doc = new Document();
        doc.put(ModelConstants.KEY_PARENT_DOMAIN, parentDomain);
        doc.put(ModelConstants.KEY_PARENT_DOMAIN_DOMAIN, child);
        return doc;
    }


    public static Document toDocument(final PSN psn, final Domain domain) {
        // The expiration field is added only when the pseudonym carries one, so documents without
        // an expiration simply lack the field.
        final var doc = toDocument(psn.getOriginalValue(), psn.getPseudonym(), domain);
        if (psn.getEncodedExpirationDate() != null) {
            doc.put(PsnModel.KEY_EXPIRATION_DAYS, psn.getEncodedExpirationDate());
        }
        return doc;
    }

    public static Document toDocument(final String originalValue, final String psn, final Domain domain) {
        final var doc = new Document();
        // In a multi-PSN domain the original value goes into its own ov field. Otherwise it is
        // stored as the _id, so each original value can occur only once in the collection.
        doc.put(ModelFactoryImpl.getOriginalValueKey(domain), originalValue);
        doc.put("psn", psn);
        return doc;
    }

    public static PSN toPsn(final Document document, final Domain domain) {
        final var ov = document.getString(ModelFactoryImpl.getOriginalValueKey(domain));
        final var psn = document.getString("psn");
        // A document without expirationDays gives null here, and the PsnModel is then built
        // without an expiration. Stored values are narrowed to short.
        final var expDays = document.getInteger("expirationDays");
        return new PsnModel(ModelFactory.fromInterface(domain, DomainModel.class), ov, psn, expDays != null ? expDays.shortValue() : null);
    }

    /**
     * A null timestamp is written as an empty string rather than causing a failure.
     */
    public static String toString(final Timestamp input) {
        if (input == null) {
            return "";
        }
        return DATE_TIME_FORMATTER.format(input.toLocalDateTime());
    }

    /**
     * Date-only counterpart used for expiration dates. The conversion to a local date goes through
     * Dates.toLocalDate.
     */
    public static String toString(final Date input) {
        if (input == null) {
            return "";
        }
        return DATE_FORMATTER.format(Dates.toLocalDate(input));
    }

    /**
     * Formats in the system default time zone, and toDateDT parses in that same zone. The round
     * trip therefore holds only while the zone stays the same between write and read.
     */
    public static String toStringDT(final Date input) {
        if (input == null) {
            return "";
        }
        return DATE_TIME_FORMATTER.format(input.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
    }

    /**
     * Inverse of toString(Timestamp) for non-null input. The string must match yyyy-MM-dd
     * HH:mm:ss, or LocalDateTime.parse throws DateTimeParseException.
     */
    public static Timestamp toTimestamp(final String input) {
        if (input == null) {
            return null;
        }
        return Timestamp.valueOf(LocalDateTime.parse(input, DATE_TIME_FORMATTER));
    }

    /**
     * Inverse of toString(Date). Callers must pass null rather than an empty string for a missing
     * date, which is why toExpirationPropertiesObject checks for emptiness first.
     */
    public static Date toDate(final String input) {
        if (input == null) {
            return null;
        }
        return Dates.toDate(LocalDate.parse(input, DATE_FORMATTER));
    }

    public static Date toDateDT(final String input) {
        if (input == null) {
            return null;
        }
        return Date.from(LocalDateTime.parse(input, DATE_TIME_FORMATTER).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Reads only the psn field, so it needs no domain, unlike toPsn, which needs one to find the
     * original value's key.
     */
    public static String toPsnString(final Document document) {
        return document.getString("psn");
    }


    public static Document toDocument(final Statistic stat) {
        final var document = new Document();
        // entryDate is written only when present. When it is absent, toStatisticModel gets null
        // from getString, and toDateDT returns null.
        if (stat.getEntrydate() != null) {
            document.put("entryDate", ConvertUtils.toStringDT(stat.getEntrydate()));
        }
        final var valueDoc = new Document();
        // Each map entry becomes one field of the nested values document, under its map key.
        valueDoc.putAll(stat.getMappedStatValue());
        document.put("values", valueDoc);
        return document;
    }

    public static StatisticModel toStatisticModel(final Document document) {
        final var stat = new StatisticModel();
        // The model id is an int derived from the ObjectId's hash code, not the ObjectId itself.
        stat.setId(document.getObjectId(ModelConstants.ID_KEY).hashCode());
        stat.setEntrydate(ConvertUtils.toDateDT(document.getString("entryDate")));
        final var valuesDoc = document.get("values", Document.class);
        final Map<String, Long> valuesMap = new HashMap<>();
        // Every field of the nested values document is read back as a Long into a new map.
        for (final String key : valuesDoc.keySet()) {
            valuesMap.put(key, valuesDoc.getLong(key));
        }
        stat.setMappedStatValue(valuesMap);
        return stat;
    }
}

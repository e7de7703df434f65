/*
 * Mongo-side implementation of Domain that holds a domain's settings, timestamps and expiration
 * properties and resolves its parents and children lazily. It is built either from an incoming
 * DomainInDTO when a domain is created, or from a stored document through ConvertUtils when one is
 * loaded. In the second case, parents and children are not in the document and are fetched by name
 * through the functions passed in. ConvertUtils writes the domain back using the KEY_ constants
 * declared here.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.DomainConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.ModelFactory;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainInDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ttp.dto.ExpirationPropertiesDTO;
import org.evrinor.dalsavik.ttp.util.ExpirationPropertiesObject;

public class DomainModel implements Domain {

    public static final String KEY_LABEL = "label";

    public static final String KEY_ALPHABET = "alphabet";

    public static final String KEY_COMMENT = "comment";

    public static final String KEY_UPDATE_TS = "updatedAt";

    public static final String KEY_CONFIG = "config";

    public static final String KEY_CREATE_TS = "createdAt";

    public static final String KEY_GENERATOR_CLASS = "generatorClass";

    /**
     * Holds config.toString() via getPropertiesString(). The document constructor does not read
     * this field back and rebuilds the config from the config subdocument instead.
     */
    public static final String KEY_PROP_STRING = "properties";

    public static final String KEY_EXPIRATION_PROPS = "expirationProperties";

    private static final long serialVersionUID = 8862938470475350856L;

    private String name;

    private String label;

    private String generatorClass;

    private String alphabet;

    private DomainConfig config;

    private String comment;

    private Timestamp createTimestamp;

    private Timestamp updateTimestamp;

    private ExpirationPropertiesObject expirationPropertiesObject;

    private List<DomainModel> parents;

    /**
     * Left null by both constructors, so getChildren falls back to getChildrenFunc until
     * setChildren assigns a list.
     */
    private List<DomainModel> children;

    /**
     * Lookup by domain name, applied on every getChildren or getParents call while the matching
     * list is null. The DTO constructor installs functions that return a new empty list.
     */
    private final Function<String, List<Domain>> getChildrenFunc;

    private final Function<String, List<Domain>> getParentsFunc;

    public DomainModel(final DomainInDTO domainDTO, final List<Domain> parents) throws InvalidParameterException {
        this.name = domainDTO.getName();
        this.label = domainDTO.getLabel();
        this.generatorClass = domainDTO.getCheckDigitClass();
        this.alphabet = domainDTO.getAlphabet();
        this.config = new DomainConfig(domainDTO.getConfig());
        persistPropertiesToString();
        this.comment = domainDTO.getComment();
        // A new domain starts with identical create and update timestamps taken from the current
        // clock.
        this.createTimestamp = new Timestamp(System.currentTimeMillis());
        this.updateTimestamp = createTimestamp;
        updateExpiration(domainDTO.getExpirationProperties());


        // Parents given at creation are kept in the field, so getParents returns them without
        // using the lookup function.
        this.parents = ModelFactory.fromInterface(parents, DomainModel.class);
        this.getChildrenFunc = d -> new ArrayList<>(0);
        this.getParentsFunc = d -> new ArrayList<>(0);
    }

    public DomainModel(final Document doc, final Function<String, List<Domain>> getChildrenFunc,
                       final Function<String, List<Domain>> getParentFunc)
            throws InvalidParameterException {
        this.name = doc.getString(ModelConstants.ID_KEY);
        this.label = doc.getString(KEY_LABEL);
        this.generatorClass = doc.getString(KEY_GENERATOR_CLASS);
        this.alphabet = doc.getString(KEY_ALPHABET);
        this.config = ConvertUtils.toDomainConfig(doc.get(KEY_CONFIG, Document.class));
        this.comment = doc.getString(KEY_COMMENT);
        this.createTimestamp = ConvertUtils.toTimestamp(doc.getString(KEY_CREATE_TS));
        this.updateTimestamp = ConvertUtils.toTimestamp(doc.getString(KEY_UPDATE_TS));
        this.getChildrenFunc = getChildrenFunc;
        this.getParentsFunc = getParentFunc;
        // parents and children stay null here, so both are looked up by name on demand.
        this.expirationPropertiesObject = ConvertUtils.toExpirationPropertiesObject(doc.get(KEY_EXPIRATION_PROPS, Document.class));
    }


    public void persistPropertiesToString() {
        // Do nothing
    }

    @Override
    public ExpirationPropertiesObject getExpirationPropertiesObject() {
        return this.expirationPropertiesObject;
    }

    /**
     * A null DTO yields an object with neither a fixed expiration date nor a valid period.
     * Otherwise both values are passed on as given.
     */
    public ExpirationPropertiesObject createMergedExpirationProperties(final ExpirationPropertiesDTO expiration) {
        var exp = expiration;
        if (exp == null) {
            exp = new ExpirationPropertiesDTO(null, null);
        }
        return new ExpirationPropertiesObject(exp.getFixedExpirationDate(), exp.getValidPeriod());
    }

    private void updateExpiration(final ExpirationPropertiesDTO expiration) {
        this.expirationPropertiesObject = createMergedExpirationProperties(expiration);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getGeneratorClass() {
        return generatorClass;
    }

    @Override
    public String getAlphabet() {
        return alphabet;
    }

    public List<Domain> getParents() {
        // A list that has been set takes precedence over the lookup. Even an empty list counts as
        // set, so it is not replaced by a lookup.
        return this.parents != null ? ModelFactory.toInterface(this.parents) : getParentsFunc.apply(name);
    }

    public void setParents(final List<Domain> parents) {
        this.parents = ModelFactory.fromInterface(parents, DomainModel.class);
    }

    public List<Domain> getChildren() {
        return this.children != null ? ModelFactory.toInterface(this.children) : getChildrenFunc.apply(name);
    }

    /**
     * Requires a children list from setChildren, because the field starts null in both
     * constructors.
     */
    public void addChild(final Domain child) {
        this.children.add(ModelFactory.fromInterface(child, DomainModel.class));
    }

    public void setChildren(final List<Domain> children) {
        this.children = ModelFactory.fromInterface(children, DomainModel.class);
    }

    @Override
    public DomainConfig getConfig() {
        return config;
    }

    @Override
    public String getPropertiesString() {
        // Derived from the config on each call rather than stored, so it reflects whatever
        // config.toString() returns for the current config.
        return config.toString();
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public Timestamp getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(final Timestamp createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    @Override
    public Timestamp getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setExpirationPropertiesObject(final ExpirationPropertiesObject expirationPropertiesObject) {
        this.expirationPropertiesObject = expirationPropertiesObject;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setGeneratorClass(final String generatorClass) {
        this.generatorClass = generatorClass;
    }

    public void setAlphabet(final String alphabet) {
        this.alphabet = alphabet;
    }

    public void setConfig(final DomainConfig config) {
        this.config = config;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setUpdateTimestamp(final Timestamp updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}

/*
 * Exposes, as a named application-scoped bean, fixed sets of property keys grouped by value kind:
 * booleans, integers, free text and enum choices. Each enum constant carries a PropertyDescriptor
 * that fixes its type, that it is not mandatory, and its default or allowed range. The getters
 * only return these constants, so a page can reach each key through the bean name. Each descriptor
 * is built once, when its enum class loads, and is shared by every caller.
 */
package org.dalsavik.ttp.web.model;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Named;

import java.io.Serializable;

@Named("ctpk")
@ApplicationScoped
public class ConsentTemplateExternPropertyKeys implements Serializable {
    /**
     * Holder idiom: INSTANCE is created on the first call to getInstance, and class loading makes
     * that lazy and thread-safe. The object is made with new, so it is not the instance the
     * container manages.
     */
    private static class InstanceHolder {
        private static final ConsentTemplateExternPropertyKeys INSTANCE = new ConsentTemplateExternPropertyKeys();
    }

    public static ConsentTemplateExternPropertyKeys getInstance() {
        return ConsentTemplateExternPropertyKeys.InstanceHolder.INSTANCE;
    }

    public enum Predicates implements PropertyDescriptorProvider<PropertyDescriptor.Booleans> {
        optional(false),
        collapseHeader(true),
        collapseFooter(true);

        private final PropertyDescriptor.Booleans descriptor;

        /**
         * Every key here is non-mandatory, and def becomes its default; for example, optional
         * defaults to false and collapseHeader to true.
         */
        Predicates(boolean def) {
            descriptor = new PropertyDescriptor.Booleans(false, def);
        }

        @Override
        public PropertyDescriptor.Booleans getDescriptor() {
            return descriptor;
        }
    }

    public Predicates getOptional() { return Predicates.optional; }
    public Predicates getCollapseHeader() { return Predicates.collapseHeader; }
    public Predicates getCollapseFooter() { return Predicates.collapseFooter; }

    public enum Numbers implements PropertyDescriptorProvider<PropertyDescriptor.Integers> {
        orderNr(0),
        expiresAtAge(1);

        private final PropertyDescriptor.Integers descriptor;

        /**
         * Each key is a range from min up to Integer.MAX_VALUE with no default, so orderNr accepts
         * 0 upward and expiresAtAge accepts 1 upward.
         */
        Numbers(int min) {
            descriptor = new PropertyDescriptor.Integers(false, min, Integer.MAX_VALUE);
        }

        @Override
        public PropertyDescriptor.Integers getDescriptor() {
            return descriptor;
        }
    }

    public Numbers getOrderNr() { return Numbers.orderNr; }
    public Numbers getExpiresAtAge() { return Numbers.expiresAtAge; }

    public enum Text implements PropertyDescriptorProvider<PropertyDescriptor.Strings> {
        study,
        participantLabel,
        guardianLabel,
        radioOptions;

        private final PropertyDescriptor.Strings descriptor;

        /**
         * Unconstrained, non-mandatory strings with no default, so any string or null passes
         * validation.
         */
        Text() {
            descriptor = new PropertyDescriptor.Strings();
        }

        @Override
        public PropertyDescriptor.Strings getDescriptor() {
            return descriptor;
        }
    }

    public Text getStudy() { return Text.study; }
    public Text getParticipantLabel() { return Text.participantLabel; }
    public Text getGuardianLabel() { return Text.guardianLabel; }
    public Text getRadioOptions() { return Text.radioOptions; }

    /**
     * These descriptors hold constant names as strings, so a stored default is a name such as
     * "PATIENT_ONLY", and values are checked by name.
     */
    @SuppressWarnings("ALL")
    public enum Enums implements PropertyDescriptorProvider<PropertyDescriptor.Enums<?>> {
        signaturePlace(new PropertyDescriptor.Enums<>(FieldDisplayType.class, false, FieldDisplayType.NONE)),
        touchSignatureSize(new PropertyDescriptor.Enums<>(FieldDisplaySize.class, false, FieldDisplaySize.NORMAL)),
        patientSignatureType(new PropertyDescriptor.Enums<>(PatientSignatureType.class, false, PatientSignatureType.PATIENT_ONLY));

        private final PropertyDescriptor.Enums<?> descriptor;

        Enums(PropertyDescriptor.Enums<?> d) {
            descriptor = d;
        }

        @Override
        public PropertyDescriptor.Enums<?> getDescriptor() {
            return descriptor;
        }
    }

    /**
     * The type parameter ties each key enum to its descriptor subtype, so callers get, for
     * example, a Booleans descriptor without casting.
     */
    public interface PropertyDescriptorProvider<P extends PropertyDescriptor<?>> {
        P getDescriptor();
    }

    public Enums getSignaturePlace() { return Enums.signaturePlace; }
    public Enums getTouchSignatureSize() { return Enums.touchSignatureSize; }
    public Enums getPatientSignatureType() { return Enums.patientSignatureType; }
}

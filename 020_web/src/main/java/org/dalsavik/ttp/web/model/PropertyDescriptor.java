/*
 * Describes one typed property: its Java type, whether null is allowed, an optional list of
 * allowed values and an optional default, plus conversion to and from strings. Each public
 * constructor leads into the protected one, which resolves the default against the list and
 * validates it. Subclasses add string conversion for String, Integer and Boolean. Integers can use
 * IntRangeList, a computed list covering a numeric range. Enums keeps enum constants as their
 * names and validates by name. Equality compares type, mandatory flag, allowed values and default.
 */
package org.dalsavik.ttp.web.model;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class PropertyDescriptor<T> {
    private final Class<T> type;
    /**
     * An empty list means unconstrained. The field is protected so that Integers can detect an
     * IntRangeList and read its bounds directly.
     */
    protected final List<T> values;
    private final boolean mandatory;
    private final T defaultValue;

    public PropertyDescriptor(Class<T> type) {
        this(type,false);
    }

    public PropertyDescriptor(Class<T> type, boolean mandatory) {
        this(type,mandatory,(List<T>)null);
    }

    public PropertyDescriptor(Class<T> type, boolean mandatory, T defaultValue) {
        this(type,mandatory,null,-1,defaultValue);
    }

    public PropertyDescriptor(Class<T> type, boolean mandatory, List<T> values) {
        this(type,mandatory,values,-1);
    }

    public PropertyDescriptor(Class<T> type, boolean mandatory, List<T> values, int defaultValueIndex) {
        this(type,mandatory,values,defaultValueIndex,null);
    }

    /**
     * A default index takes priority over defaultValue; if both are given they must be equal. For
     * values [a, b] with index 1, default "b" passes and "a" throws. An index outside the list
     * throws from get.
     */
    protected PropertyDescriptor(Class<T> type, boolean mandatory, List<T> values, int defaultValueIndex, T defaultValue) {
        if (type == null)
            throw new IllegalArgumentException("Type must not be null.");

        this.type = type;
        this.mandatory = mandatory;
        // A null list becomes empty, which isConstrained reads as "any value of the type".
        this.values = values != null ? values : Collections.emptyList();
        if (defaultValueIndex >= 0) {
            this.defaultValue = this.values.get(defaultValueIndex);
            if (defaultValue != null && !defaultValue.equals(this.defaultValue))
                throw new IllegalArgumentException("Inconsistent use of default value and default value index ('"+defaultValue+"' != '"+this.defaultValue+"').");
        } else {
            this.defaultValue = defaultValue;
        }
        // validateValue is overridable and runs here, before any subclass constructor has set its
        // own fields.
        if (this.defaultValue != null)
            this.validateValue(this.defaultValue);
    }

    public Class<T> getType() {
        return type;
    }

    public List<T> getValues() {
        // Read-only view over the stored list, not a copy.
        return Collections.unmodifiableList(values);
    }

    public boolean isConstrained() {
        return !values.isEmpty();
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public boolean hasDefaultValue() {
        return getDefaultValue() != null;
    }

    /**
     * Same checks as validateValue, but returns false instead of throwing; null is valid exactly
     * when not mandatory.
     */
    public boolean isValidValue(Object value) {
        if (value == null) return !mandatory;
        return type.isAssignableFrom(value.getClass()) && (!isConstrained() || getValues().contains(type.cast(value)));
    }

    public void validateValue(Object value) {
        if (value == null) {
            if (mandatory)
                throw new IllegalArgumentException("The value is mandatory, so null is not a valid value.");
            return;
        }

        if (!type.isAssignableFrom(value.getClass()))
            throw new IllegalArgumentException("The value '" + value + "' does not have a valid type ('" + value.getClass().getSimpleName() + "').");

        // For an IntRangeList, contains is a bounds check, so even huge ranges cost nothing to
        // test.
        if (isConstrained() && !values.contains(type.cast(value)))
            throw new IllegalArgumentException("The value '" + value + "' does not belong to the list of valid values (" + values + ").");
    }

    public abstract String toString(T value);

    public abstract T fromString(String value);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps descriptors of different
        // subclasses from ever being equal.
        if (o == null || getClass() != o.getClass()) return false;

        PropertyDescriptor<?> that = (PropertyDescriptor<?>) o;

        return new EqualsBuilder()
                .append(mandatory, that.mandatory)
                .append(type, that.type)
                .append(values, that.values)
                .append(defaultValue, that.defaultValue)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(type)
                .append(values)
                .append(mandatory)
                .append(defaultValue)
                .toHashCode();
    }

    public static class Strings extends PropertyDescriptor<String> {
        public Strings() {
            super(String.class);
        }

        public Strings(boolean mandatory) {
            super(String.class, mandatory);
        }

        public Strings(boolean mandatory, String defaultValue) {
            super(String.class, mandatory, defaultValue);
        }

        public Strings(boolean mandatory, List<String> values) {
            super(String.class, mandatory, values);
        }

        public Strings(boolean mandatory, List<String> values, int defaultValueIndex) {
            super(String.class, mandatory, values, defaultValueIndex);
        }

        @Override
        public String toString(String value) {
            // Both conversions return the input unchanged but throw IllegalArgumentException for a
            // value outside the allowed list.
            validateValue(value);
            return value;
        }

        @Override
        public String fromString(String value) {
            return toString(value);
        }
    }

    public static class Integers extends PropertyDescriptor<Integer> {
        public Integers() {
            super(Integer.class);
        }

        public Integers(boolean mandatory) {
            super(Integer.class, mandatory);
        }

        public Integers(boolean mandatory, Integer defaultValue) {
            super(Integer.class, mandatory, defaultValue);
        }

        public Integers(boolean mandatory, List<Integer> values) {
            super(Integer.class, mandatory, values);
        }

        public Integers(boolean mandatory, List<Integer> values, int defaultValueIndex) {
            super(Integer.class, mandatory, values, defaultValueIndex);
        }

        public Integers(boolean mandatory, int min, int max) {
            this(mandatory,min,max,null);
        }

        public Integers(boolean mandatory, int min, int max, Integer defaultValue) {
            // The default becomes an index into the range: with min 1 and default 5, the index is
            // 4 and get(4) returns 5. A default below min gives a negative index, which the base
            // treats as "no default".
            super(Integer.class, mandatory, new IntRangeList(min,max), defaultValue != null ? defaultValue - min : -1);
            // Re-validating here rejects a default below min, which the negative index would
            // otherwise drop silently.
            if (defaultValue != null)
                validateValue(defaultValue);
        }

        public int min() {
            // Range lists answer from their bounds. Other lists are scanned, and an empty list
            // yields Integer.MIN_VALUE here or Integer.MAX_VALUE in max().
            return values instanceof IntRangeList ? ((IntRangeList) values).min :
                    values.stream().min(Comparator.naturalOrder()).orElse(Integer.MIN_VALUE);
        }

        public int max() {
            return values instanceof IntRangeList ? ((IntRangeList) values).max :
                    values.stream().max(Comparator.naturalOrder()).orElse(Integer.MAX_VALUE);
        }

        @Override
        public String toString(Integer value) {
            validateValue(value);
            return value == null ? null : Integer.toString(value);
        }

        @Override
        public Integer fromString(String value) {
            // Integer.parseInt throws NumberFormatException for non-numeric text. Null passes
            // through and is checked only against the mandatory flag.
            Integer intValue = value == null ? null : Integer.parseInt(value);
            validateValue(intValue);
            return intValue;
        }
    }

    /**
     * A list of the consecutive integers min..max computed on demand with no storage, where
     * element i is min + i.
     */
    static class IntRangeList extends AbstractList<Integer> {
        private final int min;
        private final int max;
        private final int size;

        public IntRangeList(int min, int max) {
            if (min <= max) {
                this.min = min;
                this.max = max;
                // capped, since a range like 0..Integer.MAX_VALUE has more elements than an int can count
                this.size = (int) Math.min((long) max - min + 1, Integer.MAX_VALUE);
            } else {
                throw new IllegalArgumentException("Min ("+min+") must not be greater than max ("+max+").");
            }
        }

        @Override
        public Integer get(int index) {
            // Indexes are bounded by the capped size, while contains and indexOf check min and max
            // directly.
            if (index >= 0 && index < size)
                return min + index;

            throw new IndexOutOfBoundsException("Index " + index + " out of bounds for length " + size);
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public int indexOf(Object o) {
            if (o instanceof Integer) {
                int i = (Integer)o;
                if (i >= min && i <= max) {
                    // Example: with min 1, the value 5 is at index 4.
                    return i - min;
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object o) {
            // Range values are distinct, so the last index equals the first.
            return indexOf(o);
        }

        @Override
        public boolean contains(Object o) {
            return o instanceof Integer && (Integer) o >= min && (Integer) o <= max;
        }

        @Override
        public String toString() {
            // Short ranges print every element, as in "[1, 2, 3]"; longer ones print as "[0, ...,
            // 2147483647]".
            return size() <= 3 ? super.toString() : ("[" + min + ", ..., " + max + "]");
        }
    }

    public static class Booleans extends PropertyDescriptor<Boolean> {
        public Booleans() {
            this(false);
        }

        public Booleans(boolean mandatory) {
            this(mandatory,null);
        }

        public Booleans(boolean mandatory, Boolean defaultValue) {
            // The fixed list [FALSE, TRUE] makes the descriptor constrained, so any non-Boolean
            // object fails the type check.
            super(Boolean.class, mandatory, Arrays.asList(Boolean.FALSE, Boolean.TRUE), -1, defaultValue);
        }

        @Override
        public String toString(Boolean value) {
            validateValue(value);
            return value == null ? null : Boolean.toString(value);
        }

        @Override
        public Boolean fromString(String value) {
            // Only null is validated. Boolean.parseBoolean returns true only for "true" in any
            // letter case and false for any other text, so no string is rejected.
            if (value == null) validateValue(null);
            return value == null ? null : Boolean.parseBoolean(value);
        }
    }

    public static class Enums<T extends Enum<T>> extends Strings {
        private final Class<T> enumTpe;
        private final T enumDefaultValue;

        public Enums(Class<T> enumType) {
            this(enumType, false);
        }

        public Enums(Class<T> enumType, boolean mandatory) {
            this(enumType, mandatory, null);
        }

        public Enums(Class<T> enumType, boolean mandatory, T defaultValue) {
            // Names are listed in ordinal order, so the ordinal of the default is the index of its
            // name; for FieldDisplaySize, NORMAL has index 0.
            super(mandatory, Arrays.stream(enumType.getEnumConstants()).map(Enum::name).collect(Collectors.toList()), defaultValue != null ? defaultValue.ordinal() : -1);
            this.enumTpe = enumType;
            this.enumDefaultValue = defaultValue;
        }

        @Override
        public boolean isValidValue(Object value) {
            // An enum constant is replaced by its name before the base check; strings are checked
            // as they are.
            if (value != null && getEnumType().isAssignableFrom(value.getClass()))
                value = getEnumType().cast(value).name();
            return super.isValidValue(value);
        }

        @Override
        public void validateValue(Object value) {
            // enumTpe is still null while the super constructor validates the default value
            if (value != null && enumTpe != null && enumTpe.isAssignableFrom(value.getClass()))
                value = getEnumType().cast(value).name();
            super.validateValue(value);
        }

        public Class<T> getEnumType() {
            return enumTpe;
        }

        public T getEnumDefaultValue() {
            return enumDefaultValue;
        }

        public String toStringFromEnum(T value) {
            // Converts a constant to its name, then validates it through Strings.toString.
            return super.toString(value == null ? null : value.name());
        }

        public T fromStringToEnum(String value) {
            value = super.fromString(value);
            // fromString has already checked that the name is in the list, so Enum.valueOf
            // receives only a valid name here.
            return value == null ? null : Enum.valueOf(this.enumTpe, value);
        }

        /**
         * getClass, as in the base, keeps Enums from equalling a plain Strings
         * descriptor.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Enums<?> enums = (Enums<?>) o;
            return new EqualsBuilder()
                    .appendSuper(super.equals(o))
                    .append(enumTpe, enums.enumTpe)
                    .append(enumDefaultValue, enums.enumDefaultValue)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            // Built on the base hash plus the enum fields, matching equals.
            return new HashCodeBuilder(17, 37)
                    .appendSuper(super.hashCode())
                    .append(enumTpe)
                    .append(enumDefaultValue)
                    .toHashCode();
        }
    }
}

/*
 * Checks the value rules that the PropertyDescriptor subtypes Integers, Booleans, Strings and
 * Enums enforce, both on descriptors taken from ConsentTemplateExternPropertyKeys constants and on
 * ones built directly. Each test reads or builds a descriptor and asserts its bounds, default,
 * validation of right and wrong value types, parsing through fromString and the exception type for
 * bad input. The tests share no state.
 */
package org.dalsavik.ttp.web.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.dalsavik.ttp.web.model.ConsentTemplateExternPropertyKeys.Enums;
import org.dalsavik.ttp.web.model.ConsentTemplateExternPropertyKeys.Numbers;
import org.dalsavik.ttp.web.model.ConsentTemplateExternPropertyKeys.Predicates;
import org.dalsavik.ttp.web.model.ConsentTemplateExternPropertyKeys.Text;
import org.junit.jupiter.api.Test;

/**
 * The value rules of the consent template property keys as {@link PropertyDescriptor}s give them.
 */
class PropertyDescriptorTest {

	@Test
	void numbersAreBoundedFromBelowOnly() {
		final PropertyDescriptor.Integers age = Numbers.expiresAtAge.getDescriptor();
		assertEquals(1, age.min());
		assertEquals(Integer.MAX_VALUE, age.max());
		// 0 lies below the minimum of 1, while the largest int is inside the range.
		assertFalse(age.isValidValue(0));
		assertTrue(age.isValidValue(Integer.MAX_VALUE));
		// isValidValue checks the type as well as the range, so the text "5" fails even though
		// fromString accepts it; null passes.
		assertFalse(age.isValidValue("5"));
		assertTrue(age.isValidValue(null));
		assertEquals(5, age.fromString("5"));
		// "0" parses but falls below the minimum, giving IllegalArgumentException; "five" fails
		// parsing first, giving NumberFormatException.
		assertThrows(IllegalArgumentException.class, () -> age.fromString("0"));
		assertThrows(NumberFormatException.class, () -> age.fromString("five"));
		// An open range is listed as minimum, an ellipsis and maximum rather than as every value.
		assertEquals("[1, ..., 2147483647]", age.getValues().toString());
		assertNull(age.getDefaultValue());
	}

	@Test
	void integerDefaultMustLieInTheRange() {
		// Arguments are mandatory flag, minimum, maximum and default: 3 lies in 1 to 5.
		assertEquals(3, new PropertyDescriptor.Integers(false, 1, 5, 3).getDefaultValue());
		// A default of 6 outside 1 to 5 throws IndexOutOfBoundsException, while a minimum above
		// the maximum throws IllegalArgumentException.
		assertThrows(IndexOutOfBoundsException.class, () -> new PropertyDescriptor.Integers(false, 1, 5, 6));
		assertThrows(IllegalArgumentException.class, () -> new PropertyDescriptor.Integers(false, 5, 1));
		// a plain value list gives its smallest and largest value, an empty one no bounds
		assertEquals(2, new PropertyDescriptor.Integers(false, List.of(7, 2, 9)).min());
		// The no-argument constructor leaves the upper bound at the largest int.
		assertEquals(Integer.MAX_VALUE, new PropertyDescriptor.Integers().max());
	}

	@Test
	void predicatesHaveFixedDefaultsAndParseAnyText() {
		assertEquals(false, Predicates.optional.getDescriptor().getDefaultValue());
		assertEquals(true, Predicates.collapseHeader.getDescriptor().getDefaultValue());
		// Any text other than true parses to false, so "yes" gives false rather than an error.
		assertEquals(false, Predicates.collapseFooter.getDescriptor().fromString("yes"));
		// A non-mandatory descriptor parses null to null; a mandatory one, built with true, throws
		// instead.
		assertNull(Predicates.optional.getDescriptor().fromString(null));
		assertThrows(IllegalArgumentException.class, () -> new PropertyDescriptor.Booleans(true).fromString(null));
	}

	@Test
	void mandatoryAndConstrainedStrings() {
		assertTrue(Text.study.getDescriptor().isValidValue("anything"));
		assertFalse(Text.study.getDescriptor().isConstrained());

		// The last argument is an index into the value list, so 1 selects "b" as the default.
		final PropertyDescriptor.Strings mandatory = new PropertyDescriptor.Strings(true, List.of("a", "b"), 1);
		assertEquals("b", mandatory.getDefaultValue());
		assertFalse(mandatory.isValidValue(null));
		assertFalse(mandatory.isValidValue("c"));
		// A mandatory descriptor rejects null in both directions and any text outside its list.
		assertThrows(IllegalArgumentException.class, () -> mandatory.toString(null));
		assertThrows(IllegalArgumentException.class, () -> mandatory.fromString("c"));
		// The value list is unmodifiable.
		assertThrows(UnsupportedOperationException.class, () -> mandatory.getValues().add("c"));
	}

	@Test
	void enumsAreHeldAsConstantNames() {
		@SuppressWarnings("unchecked")
		final PropertyDescriptor.Enums<FieldDisplayType> place = (PropertyDescriptor.Enums<FieldDisplayType>) Enums.signaturePlace.getDescriptor();
		// The default comes as the constant's name, while getEnumDefaultValue gives the constant
		// itself.
		assertEquals("NONE", place.getDefaultValue());
		assertEquals(FieldDisplayType.NONE, place.getEnumDefaultValue());
		assertEquals(List.of("NONE", "OPTIONAL", "MANDATORY"), place.getValues());
		assertTrue(place.isValidValue(FieldDisplayType.MANDATORY));
		assertTrue(place.isValidValue("OPTIONAL"));
		// Names match case-sensitively, and a constant of another enum is rejected.
		assertFalse(place.isValidValue("optional"));
		assertFalse(place.isValidValue(FieldDisplaySize.LARGE));
		assertEquals(FieldDisplayType.OPTIONAL, place.fromStringToEnum("OPTIONAL"));
		assertEquals("MANDATORY", place.toStringFromEnum(FieldDisplayType.MANDATORY));
		// "LARGE" names a FieldDisplaySize constant, not a FieldDisplayType one.
		assertThrows(IllegalArgumentException.class, () -> place.fromStringToEnum("LARGE"));
		// the default is found by its ordinal, so a later constant works too
		assertEquals("PATIENT_ONLY", Enums.patientSignatureType.getDescriptor().getDefaultValue());
	}

	@Test
	void equalityIncludesTypeValuesAndDefault() {
		// Equal when enum class, values and default match; a different default breaks equality.
		assertEquals(new PropertyDescriptor.Enums<>(FieldDisplaySize.class, false, FieldDisplaySize.NORMAL), Enums.touchSignatureSize.getDescriptor());
		assertNotEquals(new PropertyDescriptor.Enums<>(FieldDisplaySize.class, false, FieldDisplaySize.LARGE), Enums.touchSignatureSize.getDescriptor());
		// A Strings descriptor with the same names still differs from the Enums one.
		assertNotEquals(Enums.touchSignatureSize.getDescriptor(), new PropertyDescriptor.Strings(false, List.of("NORMAL", "LARGE"), 0));
	}
}

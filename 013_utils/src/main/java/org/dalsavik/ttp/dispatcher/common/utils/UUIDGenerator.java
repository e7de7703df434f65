/*
 * Builds random-based UUID strings, optionally with every occurrence of a given substring removed.
 */
package org.dalsavik.ttp.dispatcher.common.utils;

import java.util.UUID;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.RandomBasedGenerator;

public class UUIDGenerator {

	public static String createNewUUID() {
		return createNewUUID("");
	}

	public static String createNewUUID(String charactersToRemove) {
		RandomBasedGenerator uuidGenerator = Generators.randomBasedGenerator();
		UUID uuid = uuidGenerator.generate();
		// Passing "-" turns the 36-character canonical form into 32 hex digits.
		return uuid.toString().replace(charactersToRemove, "");
	}
}

package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The script grammar as PostProcessor.buildQueue reads it.
 */
class RegexTest {

	static List<PpTask> read(String script) throws PpReaderException {
		Regex reader = new Regex();
		reader.load(script);
		List<PpTask> tasks = new ArrayList<>();
		for (PpTask task; (task = reader.read()) != null;)
			tasks.add(task);
		return tasks;
	}

	@Test
	void variablesValuesAndChaining() throws Exception {
		List<PpTask> t = read(" $v = substr(start=-2, length = '3'). lowercase();\n$w=$v; $x = 13.5. ifempty(then=$w) ");
		assertEquals(5, t.size());
		assertEquals("$v", t.get(0).getVariable());
		assertEquals("substr", t.get(0).getModule());
		assertNull(t.get(0).getValue());
		assertEquals(Map.of("start", "-2", "length", "3"), t.get(0).getParameters());
		assertEquals(".", t.get(0).getClose());
		// no variable, no parameters
		assertNull(t.get(1).getVariable());
		assertEquals("lowercase", t.get(1).getModule());
		assertTrue(t.get(1).getParameters().isEmpty());
		assertEquals(";", t.get(1).getClose());
		// a value is a variable reference or a token; a token keeps its inner dots
		assertEquals("$v", t.get(2).getValue());
		assertEquals("", t.get(2).getModule());
		assertEquals("13.5", t.get(3).getValue());
		assertEquals(".", t.get(3).getClose());
		// the script's end closes the last statement
		assertEquals(Map.of("then", "$w"), t.get(4).getParameters());
		assertEquals("", t.get(4).getClose());
	}

	@Test
	void quoting() throws Exception {
		PpTask t = read("replace(pattern='(\\d+),(\\d+)', replace=\"it's \\\"$1\\\", \\\\N\")").get(0);
		// quotes are stripped; a backslash escapes only quotes and backslashes
		assertEquals("(\\d+),(\\d+)", t.getParameters().get("pattern"));
		assertEquals("it's \"$1\", \\N", t.getParameters().get("replace"));
		assertEquals("a;b. c()", read("$q = 'a;b. c()';").get(0).getValue());
	}

	@Test
	void malformedScripts() throws Exception {
		assertTrue(read("  \n").isEmpty());
		for (String script : new String[] { "substr(start=0", "$x = ;", "substr(start) ;", "lower case();", "replace(a='b)" }) {
			Regex reader = new Regex();
			reader.load(script);
			assertThrows(PpReaderException.class, reader::read, script);
		}
		// the statements before the fault are read; the fault names the rest of the script
		Regex reader = new Regex();
		reader.load("ifempty(then=x); ifempty(then=x) oops");
		assertNotNull(reader.read());
		assertThrows(PpReaderException.class, reader::read);
		assertEquals("ifempty(then=x) oops", reader.getCurrentMatchString());
	}
}

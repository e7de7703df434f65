/*
 * Tests the rules that every route builder inherits from AbstractRouteBuilder, using
 * configurations loaded from inline property lines. configOrder and getFirstFromConfig are called
 * directly. Predicates are checked against single exchanges with a string body. The catch blocks
 * are tested by running a small Camel context in which a route throws the exception class named in
 * the message body.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.apache.camel.Exchange;
import org.apache.camel.Predicate;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.RollbackExchangeException;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The configuration rules the routes rest on: ordered lists, key fall-back, expressions and the
 * exception.&lt;name&gt; catch blocks.
 */
public class AbstractRouteBuilderTest {

	/**
	 * Joins the lines with newlines and loads them as a properties text; comma values become lists
	 * under the library's default list delimiter.
	 */
	static PropertiesConfiguration config(String... lines) throws Exception {
		PropertiesConfiguration config = new PropertiesConfiguration();
		config.load(new StringReader(String.join("\n", lines)));
		return config;
	}

	/**
	 * An empty anonymous subclass, enough to call the instance methods without building routes.
	 */
	static AbstractRouteBuilder builder(String... lines) throws Exception {
		return new AbstractRouteBuilder(config(lines)) {
		};
	}

	/**
	 * Evaluates the predicate on a new exchange whose in-body is the given string.
	 */
	static boolean matches(Predicate predicate, String body) {
		Exchange exchange = new DefaultExchange(new DefaultCamelContext());
		exchange.getIn().setBody(body);
		return predicate.matches(exchange);
	}

	@Test
	public void configOrderAndFirstFromConfig() throws Exception {
		// The keys cover numbered sub-keys, a plain list key, a key that is present but empty, and
		// a normal key.
		PropertiesConfiguration config = config("k.10=d", "k.2=c", "k.1=a,b", "plain=x,y", "first=", "second=v");
		// numeric order of the sub-keys (2 before 10), lists appended in that order
		assertArrayEquals(new String[] { "a", "b", "c", "d" }, AbstractRouteBuilder.configOrder(config, "k"));
		// A key without numbered sub-keys yields its own list.
		assertArrayEquals(new String[] { "x", "y" }, AbstractRouteBuilder.configOrder(config, "plain"));
		// A missing key yields an empty array, not null.
		assertEquals(0, AbstractRouteBuilder.configOrder(config, "missing").length);

		AbstractRouteBuilder builder = new AbstractRouteBuilder(config) {
		};
		// A key that is present wins even when empty, so "first=" returns "" and not the fall-back
		// "v".
		assertEquals("", builder.getFirstFromConfig("first", "second", "d"));
		assertEquals("v", builder.getFirstFromConfig("missing", "second", "d"));
		assertEquals("d", builder.getFirstFromConfig("missing", "missing2", "d"));
		// With both keys missing and a null default, null is returned.
		assertNull(builder.getFirstFromConfig("missing", null, null));
	}

	@Test
	public void createPredicate() throws Exception {
		// Mapping a has two numbered expressions, both of which must match; the others cover
		// xpath, regex, simple and an unknown prefix.
		AbstractRouteBuilder builder = builder("a.expression.2=contains:obs", "a.expression.1=isxml", "b.expression=xpath:/x/y",
				"c.expression=regex:^a.c$", "d.expression=simple:${body} == 'abc'", "e.expression=foo:x");
		Predicate a = builder.createPredicate("a.");
		// Passes both checks: the body is XML and contains "obs".
		assertTrue(matches(a, "<x>obs</x>"));
		assertFalse(matches(a, "<x>y</x>"));
		// Contains "obs" but is not XML, so the isxml expression fails.
		assertFalse(matches(a, "obs"));
		// xpath gets an isxml check in front, so a body that is no XML simply does not match
		Predicate b = builder.createPredicate("b.");
		assertTrue(matches(b, "<x><y/></x>"));
		assertFalse(matches(b, "<x><z/></x>"));
		assertFalse(matches(b, "no xml"));
		assertTrue(matches(builder.createPredicate("c."), "abc"));
		// The regex must match the whole body, so the extra character fails.
		assertFalse(matches(builder.createPredicate("c."), "abcd"));
		assertTrue(matches(builder.createPredicate("d."), "abc"));
		assertFalse(matches(builder.createPredicate("d."), "abd"));
		// An unknown prefix fails when the predicate is built, not when it is evaluated.
		assertThrows(Exception.class, () -> builder.createPredicate("e."));
		// A prefix without any expression key fails as well.
		assertThrows(Exception.class, () -> builder.createPredicate("missing."));
	}

	/** a route throwing the exception class named in the body, enclosed by doTry/doCatch */
	static class CatchBuilder extends AbstractRouteBuilder {
		/**
		 * Passes the configuration through; the catch blocks are read from its exception.* keys.
		 */
		CatchBuilder(PropertiesConfiguration config) throws Exception {
			super(config);
		}

		/**
		 * The base configure comes first; the test expects unhandled exceptions to reach
		 * direct:exception, which forwards to mock:error.
		 */
		@Override
		public void configure() throws Exception {
			super.configure();
			from("direct:exception").to("mock:error");
			// Creates the exception class named in the body through its no-argument constructor
			// and throws it.
			ProcessorDefinition<?> route = doTry(from("direct:in")).process(exchange -> {
				throw (Exception) Class.forName(exchange.getIn().getBody(String.class)).getConstructor().newInstance();
			});
			// Closes the try opened by doTry with one catch per enabled exception block.
			doCatch(route);
		}
	}

	@Test
	public void catchBlocks() throws Exception {
		DefaultCamelContext context = new DefaultCamelContext();
		// The io block sends an IOException to mock:io; the state block rolls back an
		// IllegalStateException after a sleep of 0.
		context.addRoutes(new CatchBuilder(config("exception.enabled=io,state", "exception.io.classname=java.io.IOException",
				"exception.io.to=mock:io", "exception.state.classname=java.lang.IllegalStateException", "exception.state.sleepToRollback=0")));
		context.start();
		try {
			ProducerTemplate template = context.createProducerTemplate();
			MockEndpoint io = context.getEndpoint("mock:io", MockEndpoint.class);
			MockEndpoint error = context.getEndpoint("mock:error", MockEndpoint.class);
			io.expectedBodiesReceived("java.io.IOException");
			error.expectedBodiesReceived("java.lang.UnsupportedOperationException");

			// A block with a "to" target handles the exception, so the exchange carries none
			// afterwards.
			assertNull(template.send("direct:in", e -> e.getIn().setBody("java.io.IOException")).getException());
			// A sleepToRollback block ends the exchange with a rollback.
			assertInstanceOf(RollbackExchangeException.class,
					template.send("direct:in", e -> e.getIn().setBody("java.lang.IllegalStateException")).getException());
			// anything else goes to the error route
			template.send("direct:in", e -> e.getIn().setBody("java.lang.UnsupportedOperationException"));
			// Each mock must have received exactly its expected body and no other.
			MockEndpoint.assertIsSatisfied(io, error);
		} finally {
			// Stopped in finally, so a failed assertion still shuts the context down.
			context.stop();
		}

		// a catch block needs exactly one of to and sleepToRollback
		Exception e = assertThrows(Exception.class, () -> new DefaultCamelContext().addRoutes(new CatchBuilder(config("exception.enabled=x",
				"exception.x.classname=java.io.IOException", "exception.x.to=mock:x", "exception.x.sleepToRollback=1"))));
		// Setting both "to" and "sleepToRollback" on one block fails while the routes are added.
		assertTrue(e.getMessage().startsWith("incorrect configuration"), e.getMessage());

		// without any exception handling configured the route is built without a try block
		new DefaultCamelContext().addRoutes(new CatchBuilder(config()));
	}
}

/*
 * Runs the post-processing scripts against in-process services: a DD service that serves scripts
 * as element attributes, a local HTTP echo server, a pseudonym SOAP service on a free port, and
 * Groovy files in a temporary directory. The start method fills the static fields every test reads
 * (lookup, config, processor), so it must run before any test. The first test runs
 * DDRefDTOEnhancer over a whole container parsed from XML. The other tests go through run, which
 * gives a single value one script and calls the shared PostProcessor directly.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.evrinor.dalsavik.ganimed.ttp.psn.PsnSoapStart;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.service.DDService;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.PostProcessor;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.PostProcessorException;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.ModuleException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Post-processor scripts run by DDRefDTOEnhancer on the references a DD service returns, then the
 * rules of the modules. REST asks a local HTTP server, PSN the pseudonym stand-in.
 */
class PostProcessorTest {

	/**
	 * One directory for the whole class, holding domains.properties and the Groovy files;
	 * module.groovy.parameter points at it, and groovy(file='Upper.groovy') is expected to find
	 * its file there.
	 */
	@TempDir
	static Path dir;
	static HttpServer http;
	/**
	 * Base URL ending in /lookup/; the configured REST url appends $value to it, so value 42 asks
	 * for /lookup/42.
	 */
	static String lookup;
	static PropertiesConfiguration config;
	static PostProcessor processor;

	/**
	 * One container with one person (pattern item=patient), one source s and nine values, whose
	 * identifiers the first test checks in order. d1 and d2 differ only by unit (mg against kg)
	 * for ignore(value_unit=mg), and e has no Value for ifempty.
	 */
	static final String XML = """
			<observationContainerListDTO><ObservationContainers><ObservationContainer>
			  <Observation><CaseID>case-1</CaseID><ObservationID>obs-1</ObservationID></Observation>
			  <ObservationPersons><ObservationPerson><Pid>P0001</Pid><Patterns><Pattern Attribute="item" Value="patient"/></Patterns></ObservationPerson></ObservationPersons>
			  <ObservationSources><ObservationSource Id="s"><Name>scale</Name><Patterns><Pattern Attribute="station" Value="S1"/></Patterns></ObservationSource></ObservationSources>
			  <ObservationValues>
			    <ObservationValue Identifier="w"><ItemName>weight</ItemName><ObservationSourceRef>s</ObservationSourceRef><Value>72,5 kg</Value><Unit>kg</Unit></ObservationValue>
			    <ObservationValue Identifier="c"><ItemName>code</ItemName><ObservationSourceRef>s</ObservationSourceRef><Value>ABCDEF</Value></ObservationValue>
			    <ObservationValue Identifier="e"><ItemName>empty</ItemName><ObservationSourceRef>s</ObservationSourceRef></ObservationValue>
			    <ObservationValue Identifier="d1"><ItemName>drop</ItemName><ObservationSourceRef>s</ObservationSourceRef><Unit>mg</Unit></ObservationValue>
			    <ObservationValue Identifier="d2"><ItemName>drop</ItemName><ObservationSourceRef>s</ObservationSourceRef><Unit>kg</Unit></ObservationValue>
			    <ObservationValue Identifier="k"><ItemName>copy</ItemName><ObservationSourceRef>s</ObservationSourceRef><Value>1</Value></ObservationValue>
			    <ObservationValue Identifier="g"><ItemName>groovy</ItemName><ObservationSourceRef>s</ObservationSourceRef><Value>abc</Value></ObservationValue>
			    <ObservationValue Identifier="r"><ItemName>rest</ItemName><ObservationSourceRef>s</ObservationSourceRef><Value>42</Value></ObservationValue>
			    <ObservationValue Identifier="p"><ItemName>pid</ItemName><ObservationSourceRef>s</ObservationSourceRef><Value>P0001</Value></ObservationValue>
			  </ObservationValues>
			</ObservationContainer></ObservationContainers></observationContainerListDTO>""";

	/** The scripts of the DD elements, by item name and public id. */
	static final Map<String, String[]> SCRIPTS = Map.of( //
			"weight", new String[] { "setvariable(field=unit, variable='$unit'). replace(pattern='(\\d+),(\\d+).*', replace='$1.$2');",
					"replace(field=identifier, replace='w-$unit')" }, //
			"code", new String[] { "$s = substr(start=-4, length=3). lowercase(start=1);" }, //
			"empty", new String[] { "ifempty(then='n/a')" }, //
			"drop", new String[] { "ignore(value_unit=mg)" }, //
			"copy", new String[] { "clone(). enhance(pubddref=copied)" }, //
			"copied", new String[] { "replace(field=identifier, replace='k-copy')" }, //
			"groovy", new String[] { "groovy(code='class P { def process(dto) { dto.value = dto.value.reverse(); dto } }'). groovy(file='Upper.groovy'). groovyfile(suffix='!')" }, //
			"rest", new String[] { "rest()" }, //
			"patient", new String[] { "psn(field=identifier, domain=study)" }, //
			"pid", new String[] { "psn(domain=study)" });

	/** A DD service holding the scripts above as attributes pl.etl.pop.code.N of its elements. */
	static class ScriptDD implements DDService {
		/**
		 * Looks the scripts up by item name; an item with no entry gets an element with no script
		 * attributes.
		 */
		@Override
		public DDReferenceDTO requestDDReference(List<SourcePatternDTO> patterns, String item, Date time, DDServiceContent content) {
			return ref(item, SCRIPTS.getOrDefault(item, new String[0]));
		}

		@Override
		public DDReferenceDTO requestDDReferencePerPubDDRefID(String id, DDServiceContent content) {
			return ref(id, SCRIPTS.getOrDefault(id, new String[0]));
		}
	}

	/**
	 * Numbers the attributes from 1 in array order, so the two weight scripts become
	 * pl.etl.pop.code.1 and .2; with no scripts the element has no attributes.
	 */
	static DDReferenceDTO ref(String id, String... scripts) {
		ElementDTO element = new ElementDTO();
		for (int i = 0; i < scripts.length; i++) {
			AttributeTypeDTO type = new AttributeTypeDTO();
			type.setName("pl.etl.pop.code." + (i + 1));
			AttributeDTO attribute = new AttributeDTO();
			attribute.setAttributeType(type);
			attribute.setValue(scripts[i]);
			element.getAttributeList().add(attribute);
		}
		DDContainerDTO container = new DDContainerDTO();
		container.getElements().add(element);
		DDReferenceDTO ref = new DDReferenceDTO();
		ref.setPublicDDReferenceID(id);
		ref.setUniformResourceLocator("/" + id);
		ref.setDdContainer(container);
		return ref;
	}

	/**
	 * Binds port 0 so the OS picks a free port, then closes the socket and returns the number,
	 * because PsnSoapStart.main takes the port as a string.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Order matters: the HTTP server's bound port goes into lookup and the REST url, and the PSN
	 * port goes into the psn wsdl url. Both urls must be in config before the PostProcessor is
	 * built from it.
	 */
	@BeforeAll
	static void start() throws Exception {
		// answers "<method> <path>[ <body>][ <X-Id>]"
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echo handler for everything under /lookup/: POST /lookup/x with body v=42 and header
		// X-Id: 7 answers "POST /lookup/x v=42 7", which restModule parses.
		http.createContext("/lookup/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String id = ex.getRequestHeaders().getFirst("X-Id");
			byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (body.isEmpty() ? "" : " " + body) + (id == null ? "" : " " + id))
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		http.start();
		lookup = "http://127.0.0.1:" + http.getAddress().getPort() + "/lookup/";

		int psnPort = freePort();
		// Domain study with prefix s- and length 6, which is why the pseudonyms are expected to
		// match s-[0-9]{6}.
		Files.writeString(dir.resolve("domains.properties"), "study=PSN_PREFIX=s-;PSN_LENGTH=6\n");
		PsnSoapStart.main(new String[] { String.valueOf(psnPort), dir.resolve("domains.properties").toString() });

		// Upper takes only the DTO; Suffix also takes the script parameters and appends
		// params.suffix, which groovyfile(suffix='!') supplies.
		Files.writeString(dir.resolve("Upper.groovy"), "class Upper { def process(dto) { dto.value = dto.value.toUpperCase(); dto } }");
		Files.writeString(dir.resolve("Suffix.groovy"), "class Suffix { def process(dto, params) { dto.value = dto.value + params.suffix; dto } }");
		String p = "org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.";
		config = new PropertiesConfiguration();
		// Every key in module.enabled has a classname. Scripts call setvar as setvariable through
		// module.setvar.name. The groovy, groovyfile, rest and psn modules get their directory,
		// file, url template or wsdl as parameters.
		config.load(new StringReader(String.join("\n", "module.enabled=replace,substr,lowercase,ifempty,setvar,ignore,clone,enhance,groovy,groovyfile,rest,psn",
				"module.replace.classname=" + p + "Replace", "module.substr.classname=" + p + "Substr", "module.lowercase.classname=" + p + "LowerCase",
				"module.ifempty.classname=" + p + "IfEmpty", "module.setvar.classname=" + p + "SetVariable", "module.setvar.name=setvariable",
				"module.ignore.classname=" + p + "Ignore", "module.clone.classname=" + p + "Clone", "module.enhance.classname=" + p + "Enhance",
				"module.groovy.classname=" + p + "Groovy", "module.groovy.parameter=" + dir, "module.groovyfile.classname=" + p + "GroovyFile",
				"module.groovyfile.parameter.1=" + dir.resolve("Suffix.groovy"), "module.rest.classname=" + p + "REST", "module.rest.parameter.1=url=" + lookup + "$value",
				"module.psn.classname=" + p + "PSN", "module.psn.parameter.1=http://127.0.0.1:" + psnPort + "/psn/PSNManagerBean?wsdl")));
		processor = new PostProcessor(config);
	}

	@AfterAll
	static void stop() {
		http.stop(0);
	}

	@Test
	void enhancerRunsTheScriptsOfEachReference() throws Exception {
		ObservationContainerDTO container = ((ObservationContainerListDTO) JAXBContext.newInstance(ObservationContainerListDTO.class).createUnmarshaller()
				.unmarshal(new StringReader(XML))).getObservationContainers().get(0);
		// the setters link the children to the container, as 044's DDRefEnhancer does after XmlToDto
		container.setPersons(container.getPersons());
		container.setValues(container.getValues());

		// For weight, script .1 stores the unit kg in $unit and turns "72,5 kg" into "72.5" from
		// the two digit groups; script .2 then sets the identifier to w-kg. For code,
		// substr(start=-4, length=3) on ABCDEF starts four from the end at C and takes CDE, which
		// lowercase(start=1) turns into Cde.
		new DDRefDTOEnhancer(new ScriptDD(), config).enhance(container);

		// toMap throws on a duplicate key, so this also shows that the identifiers are distinct
		// after Replace and Clone.
		Map<String, ObservationValueElementValueDTO> values = container.getValues().stream().map(v -> (ObservationValueElementValueDTO) v)
				.collect(Collectors.toMap(ObservationValueElementAbstractDTO::getIdentifier, v -> v));
		// Ignore removed d1; Clone added a copy, which Enhance gave the reference "copied"
		assertEquals(List.of("w-kg", "c", "e", "d2", "k", "g", "r", "p", "k-copy"),
				container.getValues().stream().map(ObservationValueElementAbstractDTO::getIdentifier).collect(Collectors.toList()));
		// SetVariable and Replace, the scripts pl.etl.pop.code.1 and .2 in one queue
		assertEquals("72.5", values.get("w-kg").getValue());
		// "." hands the result of substr on to lowercase
		assertEquals("Cde", values.get("c").getValue());
		assertEquals("n/a", values.get("e").getValue());
		// The original keeps its reference; Clone's copy went through Enhance to copied, whose
		// script renamed it from k to k-copy.
		assertEquals("copy", values.get("k").getDataDictionaryRef().getPublicDDReferenceID());
		assertEquals("copied", values.get("k-copy").getDataDictionaryRef().getPublicDDReferenceID());
		// Groovy with code, Groovy with a file of its base dir, GroovyFile with the parameters
		assertEquals("CBA!", values.get("g").getValue());
		// As checked just above, g went abc, reversed to cba, upper-cased to CBA and suffixed to
		// CBA!. Here rest() without parameters uses the configured url, so value 42 is replaced by
		// the echo of GET /lookup/42.
		assertEquals("GET /lookup/42", values.get("r").getValue());
		// the same value gets the same pseudonym, for the person and the value
		String psn = container.getPersons().get(0).getPersonID();
		// The person's Pid P0001 was pseudonymised in domain study through the patient script.
		assertTrue(psn.matches("s-[0-9]{6}"), psn);
		// Value p also holds P0001 in domain study, so it must get the same pseudonym.
		assertEquals(psn, values.get("p").getValue());
		assertEquals("source.root", container.getSources().get(0).getDataDictionaryRef().getPublicDDReferenceID());
	}

	/** The failures of a script and of a module reach the caller as DDException 8 and 9. */
	@Test
	void scriptErrors() throws Exception {
		// Whatever public id is asked for comes back as element x with that id as its only script,
		// so each key of codes below is run as a script.
		DDRefDTOEnhancer enhancer = new DDRefDTOEnhancer(new DDService() {
			public DDReferenceDTO requestDDReference(List<SourcePatternDTO> p, String item, Date t, DDServiceContent c) {
				return null;
			}

			public DDReferenceDTO requestDDReferencePerPubDDRefID(String script, DDServiceContent c) {
				return ref("x", script);
			}
		}, config);
		// Code 8 for faults in the script text (unknown module, unclosed parenthesis, bare
		// literal); code 9 for a module failing on its parameters (substr without start, or a
		// non-numeric start).
		Map<String, Integer> codes = Map.of("nosuch()", 8, "substr(start=0", 8, "'text';", 8, "substr()", 9, "substr(start=x)", 9);
		for (Map.Entry<String, Integer> e : codes.entrySet()) {
			ObservationValueElementValueDTO dto = new ObservationValueElementValueDTO();
			dto.setValue("v");
			DDException ex = assertThrows(DDException.class, () -> enhancer.enhanceDTO(dto, e.getKey()), e.getKey());
			assertEquals(e.getValue(), ex.getFaultInfo().getCode(), e.getKey());
		}
		assertEquals("unknown module: nosuch", assertThrows(DDException.class, () -> enhancer.enhanceDTO(new ObservationValueElementValueDTO(), "nosuch()"))
				.getCause().getMessage());
		// a module whose String[] constructor needs a parameter
		PropertiesConfiguration noUrl = new PropertiesConfiguration();
		// Only psn is enabled and module.psn.parameter.1 is absent, so building the module must
		// fail.
		noUrl.addProperty("module.enabled", "psn");
		noUrl.addProperty("module.psn.classname", "org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.PSN");
		assertEquals("cannot read properties", assertThrows(PostProcessorException.class, () -> new PostProcessor(noUrl)).getMessage());
	}

	/**
	 * Runs one script on a new value DTO through the shared processor; the DTO is changed in place
	 * and returned, with identifier and reference id both set to v.
	 */
	static ObservationValueElementValueDTO run(String value, String script) throws Exception {
		ObservationValueElementValueDTO dto = new ObservationValueElementValueDTO();
		dto.setIdentifier("v");
		dto.setValue(value);
		dto.setDataDictionaryRef(ref("v", script));
		processor.process(dto);
		return dto;
	}

	@Test
	void textModules() throws Exception {
		// pattern \N acts on null only; replace \N sets null
		assertEquals("x", run(null, "replace(pattern='\\N', replace=x)").getValue());
		assertEquals("y", run("y", "replace(pattern='\\N', replace=x)").getValue());
		assertNull(run("y", "replace(replace='\\N')").getValue());
		assertEquals("b-b", run("a-a", "replace(pattern=a, replace=b)").getValue());
		// offsets are clamped, negative ones count from the end
		assertEquals("", run("abc", "substr(start=10)").getValue());
		// abcd from 1 with length -1 stops one before the end, giving bc.
		assertEquals("bc", run("abcd", "substr(start=1, length=-1)").getValue());
		// Start -3 in ABCDE is C; length 2 lowercases C and D, giving ABcdE.
		assertEquals("ABcdE", run("ABCDE", "lowercase(start=-3, length=2)").getValue());
		assertEquals("keep", run("keep", "ifempty(then=x)").getValue());
		assertThrows(ModuleException.class, () -> run("v", "replace(field=name, replace=x)"));
		assertThrows(ModuleException.class, () -> run("v", "groovy(code='class Q {}', file=Upper.groovy)"));
	}

	@Test
	void restModule() throws Exception {
		// The echo is "POST /lookup/x v=42 7", with $value in data filled in; parse keeps group 1,
		// dropping POST and the space.
		assertEquals("/lookup/x v=42 7",
				run("42", "rest(method=post, url='" + lookup + "x', data='v=$value', headers='X-Id:7', parse='POST (.*)')").getValue());
		// only group 1 of the parse pattern is kept
		assertEquals("42", run("42", "rest(parse='/(\\d+)$')").getValue());
		assertThrows(ModuleException.class, () -> run("42", "rest(parse=nomatch)"));
		// No context serves /missing/, so the server answers 404 and the module fails.
		assertThrows(ModuleException.class, () -> run("42", "rest(url='" + lookup.replace("lookup", "missing") + "$value')"));
	}

	@Test
	void psnModule() throws Exception {
		// value and domain from one field, split by the delimiter
		String psn = run("1234_study", "psn(delimiter=_)").getValue();
		// Value 1234 in domain study gets the same pseudonym whether the domain came from the
		// delimiter split or from a parameter.
		assertEquals(psn, run("1234", "psn(domain=study)").getValue());
		assertNotEquals(psn, run("1235", "psn(domain=study)").getValue());
		// Without a domain, or with a domain the service lacks, the module fails.
		assertThrows(ModuleException.class, () -> run("1234", "psn()"));
		assertThrows(ModuleException.class, () -> run("1234", "psn(domain=nosuch)"));
	}
}

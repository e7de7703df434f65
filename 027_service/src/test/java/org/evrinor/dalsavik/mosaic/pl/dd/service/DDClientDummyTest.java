/*
 * Checks that DDClientDummy answers without any database.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.junit.jupiter.api.Test;

class DDClientDummyTest {
	@Test
	void referenceFromPatternsAndItem() throws Exception {
		// Patterns a=1 and b=2 with item x give "/a=1/b=2/x": each pattern as /attribute=value in
		// list order, then /item. That string is both URL and public id, and even FULL content
		// yields no container.
		DDReferenceDTO ref = new DDClientDummy().requestDDReference(List.of(new SourcePatternDTO("a", "1"), new SourcePatternDTO("b", "2")), "x", null,
				DDServiceContent.FULL);
		assertEquals("/a=1/b=2/x", ref.getUniformResourceLocator());
		assertEquals("/a=1/b=2/x", ref.getPublicDDReferenceID());
		assertNull(ref.getDdContainer());
	}
}

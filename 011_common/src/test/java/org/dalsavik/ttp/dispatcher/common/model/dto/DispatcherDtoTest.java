/*
 * Checks three DispatcherDto behaviours: how recording an error relates to the status, lookup of a
 * contained DTO by the string form of its type, and when an MpiDTO counts as an existing person.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.Person.ResultInfo;
import org.junit.jupiter.api.Test;

class DispatcherDtoTest {

	@Test
	void errorsSetTheStatusOnlyWhenAsked() {
		DispatcherDto dto = new DispatcherDto();
		// The two-argument addError only records the error and leaves the status OK. The
		// three-argument call with true also sets the status to ERROR, and both errors are kept.
		dto.addError(ErrorCode.DISPATCHER_ERROR, new DispatcherException("a"));
		assertTrue(dto.getErrorContainer().hasErrors());
		assertEquals(DTOStatus.OK, dto.getStatus());
		dto.addError(ErrorCode.TIMEOUT, new DispatcherException("b"), true);
		assertEquals(DTOStatus.ERROR, dto.getStatus());
		assertEquals(2, dto.getErrorContainer().getErrors().size());
	}

	@Test
	void routeExpressionsFindTheDtoByTypeName() {
		DispatcherDto dto = new DispatcherDto();
		SequencePsnDTO seq = new SequencePsnDTO("4711");
		dto.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, seq);
		// getDTOByString takes the enum constant's toString and returns the very instance that was
		// added.
		assertSame(seq, dto.getDTOByString(DispatcherDto.DtoType.SEQUENCE_PSN.toString()));
		dto.getExtData().put("dispatcher.mdc.id", "m1");
		assertEquals("m1", dto.getExtData().get("dispatcher.mdc.id"));
	}

	@Test
	void mpiDtoCreatesByDefaultAndExistsOnlyOnAMatch() {
		Person p = new Person();
		MpiDTO mpi = new MpiDTO(p);
		// A new MpiDTO defaults to CREATE_PERSON with persist on. exists is true only for
		// PERFECT_MATCH, and it is false for a null person.
		assertEquals(MpiAction.CREATE_PERSON, mpi.getAction());
		assertTrue(mpi.isPersist());
		assertFalse(mpi.exists());
		p.setResultInfo(ResultInfo.NO_MATCH);
		assertFalse(mpi.exists());
		p.setResultInfo(ResultInfo.PERFECT_MATCH);
		assertTrue(mpi.exists());
		assertFalse(new MpiDTO(null).exists());
	}
}

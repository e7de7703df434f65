package org.evrinor.dalsavik.mosaic.pl.dd.service;

import java.util.Date;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;

@WebService
public interface DDService {

	/**
	 * 
	 * request a dataschema reference for the given pattern, paramater and optional time
	 * 
	 * @param sourcePatternList
	 *            a list of SourcePatternDTO
	 * @param sourceItemStr
	 *            the source parameter for the given PatternList
	 * @param timeOfSurvey
	 *            optional for timing information
	 * @param bGetContent
	 *            e.g.
	 *            - no table content not requests the real dataschema but return only its reference
	 *            - table content asks also for the structure content of the selected dataschema
	 *            - full content also returns for all defined mapping tables in the dataschema the corresponding source/target data rows
	 * @return the requested dataschema reference
	 */
	@WebMethod
	public DDReferenceDTO requestDDReference(@WebParam(name = "sourcePatternList") List<SourcePatternDTO> sourcePatternList, @WebParam(name = "sourceItemStr") String sourceItemStr,
			@WebParam(name = "timeOfSurvey") Date timeOfSurvey, @WebParam(name = "bGetContent") DDServiceContent bGetContent) throws DDException;

	/**
	 * 
	 * request a dataschema reference for a given PublicDataSchemaReferenceID
	 * 
	 * @param publicDDRefId
	 *            a given dataschema reference identifier
	 * @param bGetContent
	 *            e.g.
	 *            - no table content not requests the real dataschema but return only its reference
	 *            - table content asks also for the structure content of the selected dataschema
	 *            - full content also returns for all defined mapping tables in the dataschema the corresponding source/target data rows
	 * @return the requested dataschema reference
	 */
	@WebMethod
	public DDReferenceDTO requestDDReferencePerPubDDRefID(@WebParam(name = "publicDDRefId") String publicDDRefId, @WebParam(name = "bGetContent") DDServiceContent bGetContent) throws DDException;
}

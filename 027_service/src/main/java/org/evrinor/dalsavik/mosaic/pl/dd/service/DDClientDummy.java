/*
 * Builds a DDReferenceDTO entirely from its arguments by joining the source patterns and optional
 * item into a slash-separated path, which then serves as both locator and public reference ID.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.service;

import java.util.Date;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;

public class DDClientDummy implements DDService
{

	public static final String SEPARATOR = "/";

	@Override
	public DDReferenceDTO requestDDReference(List<SourcePatternDTO> sourcePatternList, String sourceItemStr, Date timeOfSurvey, DDServiceContent bGetContent) throws DDException
	{
		DDReferenceDTO ddRef = new DDReferenceDTO();
		String uniformResourceLocator = "";
		// For example, patterns (a,1) and (b,2) with item "x" give "/a=1/b=2/x"; an empty list and
		// null item leave "".
		for (SourcePatternDTO sourcePattern : sourcePatternList)
		{
			// A null attribute or value is appended as the text "null" by string concatenation.
			uniformResourceLocator = uniformResourceLocator.concat(SEPARATOR + sourcePattern.getAttribute() + "=" + sourcePattern.getValue());
		}
		if (sourceItemStr != null)
		{
			uniformResourceLocator = uniformResourceLocator.concat(SEPARATOR + sourceItemStr);
		}
		ddRef.setUniformResourceLocator(uniformResourceLocator);
		ddRef.setPublicDDReferenceID(uniformResourceLocator);
		// No container is attached, whatever bGetContent requests.
		ddRef.setDdContainer(null);
		return ddRef;
	}

	@Override
	public DDReferenceDTO requestDDReferencePerPubDDRefID(String publicDDRefId, DDServiceContent bGetContent) throws DDException
	{
		return null;
	}

}

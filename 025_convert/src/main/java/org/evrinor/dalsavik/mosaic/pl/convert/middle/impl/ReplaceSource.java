/*
 * Edits the first source of a wrapped DD container from a list of "part:key:value" strings, then
 * closes the container and checks it. setDdContainer must come before startModification.
 * Afterwards getDdContainer returns the edited DTO, and every other source is left as it was.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.middle.impl;

import java.util.ArrayList;

import org.evrinor.dalsavik.mosaic.pl.convert.middle.AbstractModifier;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;

public class ReplaceSource extends AbstractModifier {

	private DDContainer ddContainer = null;
	
	/**
	 * Edit entries in "part:key:value" form, applied in array order, so a later entry for the same
	 * source key overwrites an earlier one.
	 */
	private String[] values = null;

	
	public ReplaceSource(String[] values) {
		this.values = values;
	}


	@Override
	public void setDdContainer(DDContainerDTO ddContainerDTO) {
		ddContainer = new DDContainer(ddContainerDTO);
	}

	@Override
	public DDContainerDTO getDdContainer() {
		return ddContainer.getDdContainerDTO();
	}

	@Override
	public void startModification() throws Exception {
		replaceSource();
		ddContainer.closeContainer();
		// Validation runs on the closed container; an invalid result stops with an exception.
		if (!ddContainer.getDdContainerDTO().validate())
			throw new Exception("DD container invalid");
	}

	private void replaceSource() throws Exception {
		SourceDTO firstSource = null;
		boolean delPattern = false;

		// The loop visits every source but only the first one is edited; an empty source list
		// leaves the container unchanged.
		for (SourceDTO source:ddContainer.getDdContainerDTO().getSourceContainer().getSources())
			if (firstSource == null){ // nur die erste Source wird geaendert
				firstSource = source;
				
				for (String value:this.values){
					// Syntax: (source|pattern):key:value
					String part = value.split(":")[0]; //source or pattern
					// An entry with fewer than three colon-separated parts throws
					// ArrayIndexOutOfBoundsException, and text after a third colon is not used:
					// "source:name:a:b" sets the name to "a".
					String key = value.split(":")[1];
					String val = value.split(":")[2];
					// The literal %null% stands for null; for attr_val_amount that makes
					// Long.valueOf throw NumberFormatException.
					if (val.equals("%null%"))
						val = null;
					switch (part){
						case "source":
							switch (key) {
								case "version":
									source.setVersion(val);
									break;
								case "attr_val_amount":
									source.setSourcePatternListLength(Long.valueOf(val));
									break;
								case "name":
									source.setName(val);
									break;
								case "manufacturer":
									source.setManufacturer(val);
									break;
								case "sourcename":
									source.setSourceName(val);
									break;
								case "softwarename":
									source.setSoftwarename(val);
									break;
								case "softwaremanufacturer":
									source.setSoftwaremanufacturer(val);
									break;
								case "softwareversion":
									source.setSoftwareversion(val);
									break;
								default:
									throw new Exception("Unknown first parameter '" + 
											key + "' in '" + value + "'");
							}
							break;
						case "pattern": // beim ersten Pattern wird die alte Liste ersetzt, danach wird angehaengt
							// Only the first pattern entry clears the old list: "pattern:a:1" then
							// "pattern:b:2" leaves exactly [a=1, b=2], while source entries never
							// touch the list.
							if (!delPattern){
								delPattern = true;
								source.setSourcePatternList(new ArrayList<SourcePatternDTO>());
							}
							source.getSourcePatternList().add(new SourcePatternDTO(key, val));
							break;
						default:
							throw new Exception("Unknown second parameter '" + 
								part + "' in '" + value + "'");
					}
				}
			}
	}
}

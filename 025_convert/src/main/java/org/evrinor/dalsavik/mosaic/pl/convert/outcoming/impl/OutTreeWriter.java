/*
 * Prints a DD container as text: first the element tree, indented with tabs and numbered like an
 * outline, then, if enabled, one line per code list and per language resource.
 * startOutcomingTransform opens a file, or standard output when no file name is set.
 * recursivePrintElement then walks the tree through ddContainer.findChildElements, calling
 * printElement for each node. The print flags choose between a short layout with names,
 * descriptions and code values and a technical one with ids, parameters and attributes.
 * setDdContainer must be called first.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.outcoming.impl;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.convert.outcoming.AbstractOutcoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO;

public class OutTreeWriter extends AbstractOutcoming {
	private DDContainer ddContainer;

	private String fileName;
	/**
	 * Defaults: code lists, language resources, attributes and parameters are on, while the short
	 * layout and its extras are off.
	 */
	private boolean printCodeList = true;
	private boolean printLanguageResource = true;
	private boolean printAttribute = true;
	private boolean printParameter = true;
	private boolean printEasy = false;
	private boolean printEasyCodeList = false;
	private boolean printEasyLongText = false;

	public OutTreeWriter() {
	}

	public OutTreeWriter(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any case, and null or any other text gives
	 * false. So, unlike the field defaults, every flag is off here unless passed as "true".
	 */
	public OutTreeWriter(String fileName, String codeList, String languageResource, String attribute, String parameter, String easy, String easyCodeList, String easyLongText) {
		setFileName(fileName);
		setPrintCodeList(Boolean.valueOf(codeList));
		setPrintLanguageResource(Boolean.valueOf(languageResource));
		setPrintAttribute(Boolean.valueOf(attribute));
		setPrintParameter(Boolean.valueOf(parameter));
		setPrintEasy(Boolean.valueOf(easy));
		setPrintEasyCodeList(Boolean.valueOf(easyCodeList));
		setPrintEasyLongText(Boolean.valueOf(easyLongText));
	}

	/**
	 * Each item shows its coded value and the first language text of its decode, so every decode
	 * needs at least one text.
	 */
	private void printEasyCodeList(PrintWriter out, CodeListDTO codeList, String depth) {
		for (CodeListItemDTO codeListItem:codeList.getCodeListItemList()){
			out.println(depth + codeListItem.getCodedValue() + " -> "
					+ "\"" + ((LanguageResourceContainerDTO) codeListItem.getDecode().getLanguageTextList().get(0)).getValue() + "\"");
		}
	}

	/**
	 * depth1 is the tab indent and depth2 the outline number, and detail lines are indented three
	 * spaces past depth1. With printEasy, only the name and, per flag, the first description text
	 * and the code list are printed. printParameter and printAttribute act only in the technical
	 * layout.
	 */
	private void printElement(PrintWriter out, ElementDTO elem, String depth1, String depth2) {
		if (printEasy){ // layout for humans
			out.println(depth1 + depth2 + " - " + elem.getShortName());
			if (printEasyLongText)
				out.println(depth1 + "   " + "Beschreibung: " 
					+ ((LanguageResourceContainerDTO) elem.getLanguageResource().getLanguageTextList().get(0)).getValue());
			// printEasyCodeList has an effect only when the element has a code list.
			if (elem.getCodeList() != null && printEasyCodeList){ // codelist exists
				out.println(depth1 + "   " + "Ausprägung: ");
				printEasyCodeList(out, elem.getCodeList(), depth1 + "   " + "   ");
			}
		} else { // technical layout
			// Tree ausgeben
			out.println(depth1 + depth2 + " - " + elem.getShortName() + "(" + elem.getId() + ")");
			// Parameters ausgeben
			if (printParameter){
				// Needs an element type and a language resource with at least one text; the code
				// list is read only when it is not null.
				out.println(depth1 + "   " + "Parameters: "
					+ "OrderId=" + elem.getOrderId() + " "
					+ "ElementType=" + elem.getElementType().getElementTypeName() + "(" + elem.getElementType().getId() + ")" + " "
					+ "PublicDDReferenceID=" + elem.getPublicDDReferenceID() + " "
					+ "LanguageResource=" + elem.getLanguageResource().getId() + "->" + "1st:" + ((LanguageResourceContainerDTO) elem.getLanguageResource().getLanguageTextList().get(0)).getValue() + " "
					+ "CodeList=" + ((elem.getCodeList() != null)?(elem.getCodeList().getId() + "->" + elem.getCodeList().getCodeListItemList().toString()):("null")) + " "
				);
			}
			// Attributes ausgeben
			if (printAttribute){
				out.print(depth1 + "   " + "Attributes: ");
				// All attributes share one line, each as name(id)=value followed by a space.
				for (AttributeDTO attr:elem.getAttributeList()){
					out.print(attr.getAttributeType().getName()
						+ "(" + attr.getAttributeType().getId() + ")" + "=" + attr.getValue() + " ");
				}
				out.println();
			}
		}
	}

	/**
	 * A null elem is the invisible root: nothing is printed for it, and its children are the
	 * top-level elements. Children are numbered from 1, and the dot is left out only directly
	 * below the root, whose depth1 is empty. For example, the second top-level element gets "2"
	 * with one tab, and its third child gets "2.3" with two tabs. A null child list ends the
	 * recursion.
	 */
	private void recursivePrintElement(PrintWriter out, ElementDTO elem, String depth1, String depth2) {
		if (elem != null)
			printElement(out, elem, depth1, depth2);
		// Rekursiv alle Kinder aufrufen
		List<ElementDTO> nextElems = ddContainer.findChildElements(elem);
		if (nextElems == null)
			return;
		int i = 1;
		for (ElementDTO nextElem : nextElems) {
			recursivePrintElement(out, nextElem, "\t" + depth1, depth2 + ((depth1.isEmpty()) ? ("") : (".")) + i);
			++i;
		}
	}

	/**
	 * One line per code list, using its toString.
	 */
	private void printCodeList(PrintWriter out) {
		for (CodeListDTO codeList : ddContainer.getDdContainerDTO().getCodeList()) {
			out.print("codeList=" + codeList.toString());
			out.println();
		}
	}

	private void printLanguageResource(PrintWriter out) {
		for (LanguageResourceDTO langRes : ddContainer.getDdContainerDTO().getLanguageResources()) {
			out.print("langRes=" + langRes.toString());
			out.println();
		}
	}

	@Override
	public void startOutcomingTransform() throws Exception {
		try {
			OutputStreamWriter outStream;

			if (fileName != null) {
				// FileWriter uses the platform default charset.
				outStream = new FileWriter(fileName);
			} else {
				outStream = new OutputStreamWriter(System.out);
			}
			PrintWriter out = new PrintWriter(outStream);
			try {
				out.println("ElementTree:");
				recursivePrintElement(out, null, "", "");
				if (printCodeList){
					out.println("\nCodeList:");
					printCodeList(out);
				}
				if (printLanguageResource){
					out.println("\nLanguageResource:");
					printLanguageResource(out);
				}
			} finally {
				// close flushes the PrintWriter. Without it, buffered output may never be written.
				// System.out is only flushed so that it stays open for later output.
				if (fileName != null)
					out.close();
				else
					out.flush();
			}

		} catch (IOException e) {
			// Only IOException is caught here; it is printed and replaced by a plain Exception,
			// while runtime errors from printing pass through unchanged.
			e.printStackTrace();
			throw new Exception();
		}
	}

	public DDContainerDTO getDdContainer() {
		return ddContainer.getDdContainerDTO();
	}

	@Override
	public void setDdContainer(DDContainerDTO ddContainerDTO) {
		ddContainer = new DDContainer(ddContainerDTO);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isPrintCodeList() {
		return printCodeList;
	}

	public void setPrintCodeList(boolean printCodeList) {
		this.printCodeList = printCodeList;
	}

	public boolean isPrintLanguageResource() {
		return printLanguageResource;
	}

	public void setPrintLanguageResource(boolean printLanguageResource) {
		this.printLanguageResource = printLanguageResource;
	}

	public boolean isPrintAttribute() {
		return printAttribute;
	}

	public void setPrintAttribute(boolean printAttribute) {
		this.printAttribute = printAttribute;
	}

	public boolean isPrintParameter() {
		return printParameter;
	}

	public void setPrintParameter(boolean printParameter) {
		this.printParameter = printParameter;
	}

	public boolean isPrintEasy() {
		return printEasy;
	}

	public void setPrintEasy(boolean printEasy) {
		this.printEasy = printEasy;
	}

	public boolean isPrintEasyCodeList() {
		return printEasyCodeList;
	}

	public void setPrintEasyCodeList(boolean printEasyCodeList) {
		this.printEasyCodeList = printEasyCodeList;
	}

	public boolean isPrintEasyLongText() {
		return printEasyLongText;
	}

	public void setPrintEasyLongText(boolean printEasyLongText) {
		this.printEasyLongText = printEasyLongText;
	}
}

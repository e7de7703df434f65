/*
 * Renames data-dictionary elements by applying a regular-expression replacement to each element's
 * short name, then closes and validates the container. For a renamed element, the old name at the
 * end of its public reference ID is replaced as well. In each source, the first source item that
 * refers to that exact element object gets the new item name. setDdContainer must be called before
 * startModification.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.middle.impl;

import org.evrinor.dalsavik.mosaic.pl.convert.middle.AbstractModifier;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceItemDTO;

public class ReplaceElementName extends AbstractModifier {

    //---- Variablen ----
    /** reference to DD container which is to be worked on. */
    private DDContainer ddContainer   = null;
    private String      pattern       = null;
    private String      replacement   = null;

    /**
     * Constructor.
     * @param pattern      regular expression matched against element short names
     * @param replacement  replacement for the matched parts
     */
    public ReplaceElementName(String pattern, String replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }

    //============================== Methoden ==============================
    /**{@inheritDoc} */
    @Override
    public void setDdContainer(DDContainerDTO ddContainerDTO) {
        ddContainer = new DDContainer(ddContainerDTO);
    }

    /** {@inheritDoc} */
    @Override
    public DDContainerDTO getDdContainer() {
        return ddContainer.getDdContainerDTO();
    }

    @Override
    public void startModification() throws Exception {
        replaceElements();

        ddContainer.closeContainer();

        if (!ddContainer.getDdContainerDTO().validate()) {
            throw new Exception("DD container invalid");
        }
    }

    /**
     * Pattern and replacement follow String.replaceAll, so "$1" in the replacement inserts a
     * group; elements whose name comes out unchanged are skipped.
     */
    private void replaceElements() {
        for(ElementDTO element : ddContainer.getDdContainerDTO().getElements()) {
            String oldName = element.getShortName();
            String newName = oldName.replaceAll(pattern, replacement);
            if (newName.equals(oldName)) {
                continue;
            }
            element.setShortName(newName);
            // Only the name at the end of the reference ID is replaced. Renaming "Pat" to "P"
            // turns "n_Pat-Pat" into "n_Pat-P".
            String refId = element.getPublicDDReferenceID();
            if (refId.endsWith(oldName)) {
                element.setPublicDDReferenceID(refId.substring(0, refId.length() - oldName.length()) + newName);
            }
            for(SourceDTO sourceDTO : ddContainer.getDdContainerDTO().getSourceContainer().getSources()) {
                for(SourceItemDTO sourceItemDTO : sourceDTO.getSourceItemList()) {
                    // Compares object identity, not equality; only the first matching item in each
                    // source is renamed.
                    if (sourceItemDTO.getElementRef() == element) {
                        sourceItemDTO.setItemName(newName);
                        break;
                    }
                }
            }
        }
    }
}

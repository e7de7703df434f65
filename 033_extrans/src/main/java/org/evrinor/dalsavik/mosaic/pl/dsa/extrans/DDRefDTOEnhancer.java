/*
 * Attaches data-dictionary references to the values, persons and sources of an observation
 * container and runs post-processing on each element once it has one. enhance walks the value tree
 * recursively, then the persons, then the sources. If an element's reference already has a
 * non-blank public ID, the reference is fetched again by that trimmed ID; otherwise a reference is
 * requested from the DDService using source patterns and an item name. Each fetched reference goes
 * to the PostProcessor. The enhancer creates that PostProcessor with itself, so its modules can
 * reach it through the "$enhancer" variable and call enhanceDTO. Every request passes the
 * DDServiceContent set through setDDServiceContent.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.service.DDService;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.PostProcessor;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.PostProcessorException;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules.ModuleException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;

public class DDRefDTOEnhancer {
    /**
     * Built by the constructors with this instance, so the modules it runs can reach this
     * enhancer; one PostProcessor serves every element that is processed.
     */
    private PostProcessor pProcessor;
    private DDService ddClient;
    /**
     * Content selector passed with every DDService request; it defaults to NONE, and a change
     * applies to all requests made afterwards, including those from enhanceDTO.
     */
    private DDServiceContent getContent = DDServiceContent.NONE;

    /**
     * Initializes the enhancer with the DataDictionary Service-Client (requires a postprocessor.properties-file in the class-path)
     * 
     * @param client
     *                  instance of the DataDictionary Service-Client
     * @throws ConfigurationException
     *                 is thrown if the PostProcessor-Properties-File cannot be read
     * @throws PostProcessorException
     *                 is thrown if the PostProcessor cannot initialize the modules
     */
    public DDRefDTOEnhancer(DDService client) throws ConfigurationException, PostProcessorException {
        ddClient = client;
        // Passes this enhancer to a PostProcessor that loads postprocessor.properties from the
        // class path; pProcessor is assigned only after that constructor returns.
        pProcessor = new PostProcessor(this);
    }

    /**
     * Initializes the enhancer with the DataDictionary Service-Client and a PostProcessor-configuration
     * 
     * @param client
     *                  instance of the DataDictionary Service-Client
     * @param config
     *                  configuration for the PostProcessor (format like the postprocessor.properties-file)
     * @throws ConfigurationException
     * @throws PostProcessorException
     *                 is thrown if the PostProcessor cannot initialize the modules
     */
    public DDRefDTOEnhancer(DDService client, Configuration config) throws ConfigurationException, PostProcessorException {
        ddClient = client;
        // Same as the other constructor, but the modules come from config, which uses keys such as
        // module.enabled and module.<name>.classname.
        pProcessor = new PostProcessor(config, this);
    }

    public void setDDServiceContent(DDServiceContent content) {
        this.getContent = content;
    }

    public DDServiceContent getDDServiceContent() {
        return getContent;
    }

    /**
     * enhances all ObservationValue-Elements with a ddRef
     * if dataDictionaryRef are set it checks if the ddRef are valid, otherwise a ddRef will be requested from the Data Dictionary Service
     * 
     * @param obsValues
     *                  list of ObservationValue-Elements
     * @throws DDException
     */
    private void enhanceObservationValues(List<ObservationValueElementAbstractDTO> obsValues) throws DDException {
        // j captures the list size in the loop condition, before the element is handled, so a list
        // that shrinks during the step can be detected afterwards.
        int j = 0;
        for (int i = 0; i < (j = obsValues.size()); i++) {
            ObservationValueElementAbstractDTO obsValueElem = obsValues.get(i);
            if (obsValueElem instanceof ObservationValueElementValueDTO) {
                ObservationValueElementValueDTO valElemVal = (ObservationValueElementValueDTO) obsValueElem;
                // A reference counts as set only if its public ID is non-null and not blank after
                // trimming; an ID of only spaces falls through to the pattern lookup.
                if (valElemVal.getDataDictionaryRef() != null && valElemVal.getDataDictionaryRef().getPublicDDReferenceID() != null && !"".equals(valElemVal
                                .getDataDictionaryRef().getPublicDDReferenceID().trim())) {
                    // Ref is set -> check if correct
                    valElemVal.setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(valElemVal.getDataDictionaryRef().getPublicDDReferenceID().trim(), getContent));
                    // Post-processing works on the reference just returned by the service, not on
                    // the one the incoming DTO carried.
                    pProcessing(valElemVal);
                } else {
                    List<SourcePatternDTO> sourcePatternList = new ArrayList<SourcePatternDTO>();
                    // A value element needs a source reference to build the lookup; without one,
                    // the whole enhance call stops with DDException code 5, and elements handled
                    // before it stay enhanced.
                    if (valElemVal.getObservationSourceRef() == null) {
                        throw new DDException(5, new Throwable(
                                        "ValueElementValue '" + valElemVal.getIdentifier() + "' has no ObservationSourceRef (" + valElemVal.toStyledString() + ")"));
                    }
                    // Every pattern is copied as an attribute/value pair; unlike for persons and
                    // sources, an "item" attribute is not special here, and the item name comes
                    // from getItemName.
                    for (ObservationSourcePatternDTO obsSrcPattern : valElemVal.getObservationSourceRef().getPatterns()) {
                        SourcePatternDTO srcPattern = new SourcePatternDTO();
                        srcPattern.setAttribute(obsSrcPattern.getAttribute());
                        srcPattern.setValue(obsSrcPattern.getValue());
                        sourcePatternList.add(srcPattern);
                    }
                    valElemVal.setDataDictionaryRef(ddClient.requestDDReference(sourcePatternList, valElemVal.getItemName(), null, getContent));
                    pProcessing(valElemVal);
                }
            } else if (obsValueElem instanceof ObservationValueElementGroupDTO) {
                ObservationValueElementGroupDTO valElemGroup = (ObservationValueElementGroupDTO) obsValueElem;
                if (valElemGroup.getDataDictionaryRef() != null && valElemGroup.getDataDictionaryRef().getPublicDDReferenceID() != null && !""
                                .equals(valElemGroup.getDataDictionaryRef().getPublicDDReferenceID().trim())) {
                    // Ref is set -> check if correct
                    valElemGroup.setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(valElemGroup.getDataDictionaryRef().getPublicDDReferenceID()
                                    .trim(), getContent));
                    pProcessing(valElemGroup);
                } else {
                    // Unlike a value element, a group without a source reference gets no new
                    // reference and no post-processing, but its children are still visited below.
                    if (valElemGroup.getObservationSourceRef() != null) {
                        List<SourcePatternDTO> sourcePatternList = new ArrayList<SourcePatternDTO>();
                        for (ObservationSourcePatternDTO obsSrcPattern : valElemGroup.getObservationSourceRef().getPatterns()) {
                            SourcePatternDTO srcPattern = new SourcePatternDTO();
                            srcPattern.setAttribute(obsSrcPattern.getAttribute());
                            srcPattern.setValue(obsSrcPattern.getValue());
                            sourcePatternList.add(srcPattern);
                        }
                        valElemGroup.setDataDictionaryRef(ddClient.requestDDReference(sourcePatternList, valElemGroup.getItemName(), null, getContent));
                        pProcessing(valElemGroup);
                    }
                }
            }
            // Recurses into the children of every element whatever its type, so the tree is
            // handled depth-first before the next sibling.
            enhanceObservationValues(obsValueElem.getChildValues());
            // If handling the element or its children left the list shorter than j, the index
            // steps back so the element that moved into position i is handled next; e.g. at i=1, a
            // size that drops from 4 to 3 makes the loop revisit index 1.
            if (j > obsValues.size()) {
                i--;
            }
        }
    }

    /**
     * Starts the value recursion at the container's top-level values.
     */
    private void enhanceObservationValues(ObservationContainerDTO observationContainer) throws DDException {
        enhanceObservationValues(observationContainer.getValues());
    }

    private void enhanceObservationPersons(ObservationContainerDTO observationContainer) throws DDException {
        int j = 0;
        // Uses the same shrink check as the value loop; j holds the person count read before each
        // person is handled.
        for (int i = 0; i < (j = observationContainer.getPersons().size()); i++) {
            ObservationPersonDTO obsPerson = (ObservationPersonDTO) observationContainer.getPersons().get(i);

            if (obsPerson.getDataDictionaryRef() != null && obsPerson.getDataDictionaryRef().getPublicDDReferenceID() != null && !"".equals(obsPerson.getDataDictionaryRef()
                            .getPublicDDReferenceID().trim())) {
                // Ref is set -> check if correct
                obsPerson.setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(obsPerson.getDataDictionaryRef().getPublicDDReferenceID().trim(),
                                getContent));
                pProcessing(obsPerson);
            } else {
                List<SourcePatternDTO> sourcePatternList = new ArrayList<SourcePatternDTO>();
                // Default lookup item for persons. An "item" pattern replaces it for this person
                // only.
                String sourceItemStr = "person";
                // With patterns item=contact and role=x, the lookup item becomes "contact" and
                // role=x is the only pattern sent; if several "item" patterns exist, the last one
                // wins.
                for (ObservationSourcePatternDTO obsSrcPattern : obsPerson.getPatterns()) {
                    if (obsSrcPattern.getAttribute().equals("item")) {
                        sourceItemStr = obsSrcPattern.getValue();
                    } else {
                        SourcePatternDTO srcPattern = new SourcePatternDTO();
                        srcPattern.setAttribute(obsSrcPattern.getAttribute());
                        srcPattern.setValue(obsSrcPattern.getValue());
                        sourcePatternList.add(srcPattern);
                    }
                }
                obsPerson.setDataDictionaryRef(ddClient.requestDDReference(sourcePatternList, sourceItemStr, null, getContent));
                pProcessing(obsPerson);
            }
            // Steps back one index when post-processing left fewer persons than j, so the person
            // that moved into slot i is not skipped.
            if (j > observationContainer.getPersons().size()) {
                i--;
            }
        }
    }

    private void enhanceObservation(ObservationContainerDTO observationContainer) throws DDException {
    }

    private void enhanceObservationSources(ObservationContainerDTO observationContainer) throws DDException {

        int j = 0;
        for (int i = 0; i < (j = observationContainer.getSources().size()); i++) {
            ObservationSourceDTO obsSource = (ObservationSourceDTO) observationContainer.getSources().get(i);
            if (obsSource.getDataDictionaryRef() != null && obsSource.getDataDictionaryRef().getPublicDDReferenceID() != null && !"".equals(obsSource.getDataDictionaryRef()
                            .getPublicDDReferenceID().trim())) {
                // Ref is set -> check if correct
                obsSource.setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(obsSource.getDataDictionaryRef().getPublicDDReferenceID().trim(),
                                getContent));
                pProcessing(obsSource);
            } else {
                List<SourcePatternDTO> sourcePatternList = new ArrayList<SourcePatternDTO>();
                // Default lookup item for sources. Like the person item, an "item" override holds
                // for this source only.
                String sourceItemStr = "source.root";
                for (ObservationSourcePatternDTO obsSrcPattern : obsSource.getPatterns()) {
                    // A SourcePatternDTO is created for every pattern but is added to the list
                    // only when the attribute is not "item".
                    SourcePatternDTO srcPattern = new SourcePatternDTO();
                    if (obsSrcPattern.getAttribute().equals("item")) {
                        sourceItemStr = obsSrcPattern.getValue();
                    } else {
                        srcPattern.setAttribute(obsSrcPattern.getAttribute());
                        srcPattern.setValue(obsSrcPattern.getValue());
                        sourcePatternList.add(srcPattern);
                    }
                }
                obsSource.setDataDictionaryRef(ddClient.requestDDReference(sourcePatternList, sourceItemStr, null, getContent));
                pProcessing(obsSource);
            }
            // Same shrink handling as for persons and values.
            if (j > observationContainer.getSources().size()) {
                i--;
            }
        }
    }

    /**
     * enhances the values, ObservationPersonDTOs and ObservationSourceDTOs of the ObservationContainerDTO with a ddRef
     * 
     * @param observationContainer
     * @return extended ObservationContainerDTO
     * @throws DDException
     */
    public ObservationContainerDTO enhance(ObservationContainerDTO observationContainer) throws DDException {
        // The steps run in the order below and change the container in place; a DDException from
        // any step stops the later ones and returns nothing.
        enhanceObservationValues(observationContainer);
        enhanceObservation(observationContainer);
        enhanceObservationPersons(observationContainer);
        enhanceObservationSources(observationContainer);
        return observationContainer;
    }

    /**
     * Wraps each post-processing failure in a DDException with the original as cause: code 8 for
     * PostProcessorException, 9 for ModuleException and -1 for anything else, runtime exceptions
     * included.
     */
    private void pProcessing(ObservationGenericDTO dto) throws DDException {
        try {
            pProcessor.process(dto);
        } catch (PostProcessorException e) {
            throw new DDException(8, e);
        } catch (ModuleException e) {
            throw new DDException(9, e);
        } catch (Exception e) {
            throw new DDException(-1, e);
        }
    }

    /**
     * Fetches the reference for the given public ID, used without trimming, for one of four DTO
     * types and then post-processes it; a module that calls this through "$enhancer" starts a
     * nested post-processing run.
     */
    public void enhanceDTO(ObservationGenericDTO dto, String pubDDRef) throws DDException {
        if (dto instanceof ObservationPersonDTO) {
            ((ObservationPersonDTO) dto).setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(pubDDRef, getContent));
        } else if (dto instanceof ObservationSourceDTO) {
            ((ObservationSourceDTO) dto).setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(pubDDRef, getContent));
        } else if (dto instanceof ObservationValueElementValueDTO) {
            ((ObservationValueElementValueDTO) dto).setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(pubDDRef, getContent));
        } else if (dto instanceof ObservationValueElementGroupDTO) {
            ((ObservationValueElementGroupDTO) dto).setDataDictionaryRef(ddClient.requestDDReferencePerPubDDRefID(pubDDRef, getContent));
        } else {
            // Any other DTO type is rejected with code -1 before any service request is made.
            throw new DDException(-1, new Throwable("unsuported DTO '" + dto.getClass().getName() + "'"));
        }
        pProcessing(dto);
    }
}

package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper.CsvImportRecordDTO;

/**
 * Container for list of {@link ObservationContainerDTO}
 * 
 */
@XmlRootElement
@XmlAccessorType ( XmlAccessType.FIELD )
public class ObservationContainerListDTO extends ObservationGenericDTO implements Serializable
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8280148511760526736L;

    /** list of {@link ObservationContainerDTO} */
    @XmlElementWrapper ( name = "ObservationContainers" )
    @XmlElement ( name = "ObservationContainer" )
    private List<ObservationContainerDTO> containers = new ArrayList<>();

    /**
     * Get list of all observation container
     * 
     * @return all observation container
     */
    public List<ObservationContainerDTO> getObservationContainers()
    {
	// The live list is returned; add and merge write into the same list.
	return this.containers;
    }

    /**
     * Set all observation container
     * 
     * @param observationContainers
     *            all observation container
     */
    public void setObservationContainers(List<ObservationContainerDTO> observationContainers)
    {
	// The list is stored as given; unlike the container setters, no parent links are set.
	this.containers = observationContainers;
    }

    /**
     * Compare key from {@link ObservationContainerDTO}'s; Only the caseId and observationId will be checked!
     * 
     * @param observationContainer1
     * @param observationContainer2
     * @return TRUE (match) or FALSE (does not match)
     */
    private boolean keyCompareObservationContainer(ObservationContainerDTO observationContainer1, ObservationContainerDTO observationContainer2)
    {
	// StringUtils.equals treats two nulls as equal, so containers with missing ids still match
	// each other. Both containers must carry an ObservationDTO, otherwise NullPointerException.
	if (StringUtils.equals(observationContainer1.getObservation().getCaseId(), observationContainer2.getObservation().getCaseId())
		&& StringUtils.equals(observationContainer1.getObservation().getObservationId(), observationContainer2.getObservation().getObservationId())) {
	    return true;
	}
	return false;
    }

    /**
     * Search for {@link ObservationContainerDTO} with same key (only caseId and observationId)
     * 
     * @return matching container (merge possible) or null (unique, insert into list)
     */
    private ObservationContainerDTO findObservationContainerPerKeys(ObservationContainerDTO observationContainer)
    {
	// Linear scan that returns the first match. n merges without any match cost n*(n-1)/2
	// comparisons, e.g. 45 for 10 containers.
	for (ObservationContainerDTO cntObservationContainer : this.containers) {
	    if (keyCompareObservationContainer(cntObservationContainer, observationContainer)) {
		return cntObservationContainer;
	    }
	}
	return null;
    }

    /**
     * Fix all observation source reference to real existing source objects; maybe after a merge some references are wrong;<br/>
     * recursive over the child values
     * 
     * @param valElemAbstr
     *            abstract value element {@link ObservationValueElementAbstractDTO}
     */
    private void refreshRecursiveObservationSourceRef(ObservationContainerDTO obsContainer, ObservationValueElementAbstractDTO valElemAbstr)
    {
	// Children are fixed before the element itself, depth first.
	for (ObservationValueElementAbstractDTO value : valElemAbstr.getChildValues()) {
	    refreshRecursiveObservationSourceRef(obsContainer, value);
	}

	// References without a name are left unchanged.
	if (valElemAbstr.getObservationSourceRef() != null && valElemAbstr.getObservationSourceRef().getName() != null) {
	    for (ObservationSourceDTO source : obsContainer.getSources()) {
		// There is no break, so if several sources share the name, the last one in the list wins.
		if (StringUtils.equals(source.getName(), valElemAbstr.getObservationSourceRef().getName())) {
		    valElemAbstr.setObservationSourceRef(source);
		}
	    }
	}
    }

    /**
     * Fix all observation source reference to real existing source objects; maybe after a merge some references are wrong;
     * 
     * @param obsContainer
     *            observation container
     */
    private void refreshObservationSourceRef(ObservationContainerDTO obsContainer)
    {
	// With no sources nothing can be matched, so existing references stay as they are.
	if (obsContainer.getSources() != null && obsContainer.getSources().size() > 0) {
	    for (ObservationValueElementAbstractDTO valElemAbstr : obsContainer.getValues()) {
		refreshRecursiveObservationSourceRef(obsContainer, valElemAbstr);
	    }
	}
    }

    /**
     * Add to list
     * 
     * @param toInsertedObservationContainer
     *            to inserted ObservationContainer
     * @return TRUE (success) or FALSE (add failed)
     */
    public boolean add(ObservationContainerDTO toInsertedObservationContainer)
    {
	// Appends without a key check, so unlike merge it can leave two containers with the same
	// caseId and observationId.
	return this.containers.add(toInsertedObservationContainer);
    }

    /**
     * Perform a merge; depends on the key from the subobjects {@link ObservationDTO}
     * 
     * @param toInsertedObservationContainer
     * @return always TRUE
     */
    public boolean merge(ObservationContainerDTO toInsertedObservationContainer)
    {
	ObservationContainerDTO findObsContainer = findObservationContainerPerKeys(toInsertedObservationContainer);
	boolean bMaybeObsSrcRef = false;
	if (findObsContainer != null) { // found object with same keys -> merge
	    // Persons, sources and values are appended without any duplicate check. The moved elements
	    // keep their parent link to the inserted container.
	    for (ObservationPersonDTO person : toInsertedObservationContainer.getPersons()) {
		findObsContainer.getPersons().add(person);
	    }
	    for (ObservationSourceDTO source : toInsertedObservationContainer.getSources()) {
		findObsContainer.getSources().add(source);
		bMaybeObsSrcRef = true;
	    }
	    for (ObservationValueElementAbstractDTO valElemAbstr : toInsertedObservationContainer.getValues()) {
		findObsContainer.getValues().add(valElemAbstr);
		bMaybeObsSrcRef = true;
	    }
	    // Both containers need raw data. The texts are joined with a newline, e.g. "A" and "B"
	    // become "A\nB".
	    findObsContainer.getRawData().setRawData(findObsContainer.getRawData().getRawData() + "\n" + toInsertedObservationContainer.getRawData().getRawData());
	    // Only new sources or values can change which source object a reference should point to;
	    // new persons alone need no refresh.
	    if (bMaybeObsSrcRef) {
		refreshObservationSourceRef(findObsContainer);
	    }
	}
	else { // perform add on list
	    this.containers.add(toInsertedObservationContainer);
	    // A new container's references are also pointed at its own sources.
	    refreshObservationSourceRef(toInsertedObservationContainer);
	}

	// Callers cannot tell an insert from a merge by the return value.
	return true;
    }

    /**
     * Print the given {@link CsvImportRecordDTO} to standard output
     * 
     * @param csvImportRecordRecord
     *            {@link CsvImportRecordDTO}
     */
    public void add(CsvImportRecordDTO csvImportRecordRecord)
    {
	System.out.println(csvImportRecordRecord.toString());
    }

    /**
     * Print the given {@link Hashtable} to standard output
     * 
     * @param vmRecord
     *            {@link Hashtable}
     */
    public void add(Hashtable<String, String> vmRecord)
    {
	System.out.println(vmRecord.toString());
    }

    /**
     * Print the given {@link HashMap} to standard output
     * 
     * @param vmRecord
     *            {@link HashMap}
     */
    public void add(HashMap<String, String> vmRecord)
    {
	System.out.println(vmRecord.toString());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	return "ObservationContainerListDTO [containers=" + containers + "]";
    }

    /*
     * (non-Javadoc)
     * @see org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO#toStyledString(java.lang.Integer)
     */
    @Override
    public String toStyledString(Integer pos)
    {
	Map<String, Object> valueMap = new LinkedHashMap<>();
	valueMap.put("containers", this.containers);

	return toStyledString(valueMap, pos);
    }

}

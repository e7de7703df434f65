package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper.LoggerValidationEventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic DTO class for observation DTO's
 * 
 */
@XmlAccessorType ( XmlAccessType.FIELD )
public abstract class ObservationGenericDTO
{
    /**
     * logger: slf4j
     */
    @XmlTransient
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Cached object for runtime changes from mapping
     */
    @XmlTransient
    protected Object cachedObject;

    /**
     * get cached object
     */
    public Object getCachedObject()
    {
	return this.cachedObject;
    }

    /**
     * set cached object
     */
    public void setCachedObject(Object cachedObject)
    {
	this.cachedObject = cachedObject;
    }

    @XmlTransient
    private Marshaller marshaller = null;

    /**
     * Constructs a marshaller. The result is cached.
     * 
     * @return {@link Marshaller}
     * @throws javax.xml.bind.JAXBException
     */
    private Marshaller getMarshaller() throws JAXBException
    {
	// Built on first use and then kept per instance. The context is created for the runtime class,
	// so each subclass marshals with its own bindings.
	if (marshaller == null) {
	    // Create the JAXBContext
	    JAXBContext context = JAXBContext.newInstance(this.getClass());

	    // Create the Marshaller
	    marshaller = context.createMarshaller();
	    // Pretty-printed XML, with line breaks and indentation.
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	    // Validation events during marshalling are reported through this object's logger.
	    marshaller.setEventHandler(new LoggerValidationEventHandler(logger));
	}
	return marshaller;
    }

    /** parent element */
    @XmlTransient
    private ObservationGenericDTO parentElement;

    /**
     * set parent element
     * 
     * @param element
     */
    public void setParentElement(ObservationGenericDTO element)
    {
	this.parentElement = element;
    }

    /**
     * get parent
     * 
     * @return parent, if set
     */
    public ObservationGenericDTO getParentElement()
    {
	return this.parentElement;
    }

    /**
     * Serialize as XML
     * 
     * @return XML output all child elements
     * @throws javax.xml.bind.JAXBException
     */
    public String toSerialize() throws JAXBException
    {
	// JAXB marshals an object directly only if its class has @XmlRootElement. Here that holds for
	// ObservationContainerDTO and ObservationContainerListDTO; the other classes throw
	// JAXBException.
	StringWriter writer = new StringWriter();

	// write the xml to the string writer
	this.getMarshaller().marshal(this, writer);

	return writer.toString();
    }

    /**
     * valiadation
     * 
     * @return TRUE, if no exception in serialization
     */
    public boolean validate()
    {
	// Any exception is logged and turned into false, so the method never throws.
	try {
	    toSerialize();
	    return true;
	} catch (Exception e) {
	    logger.error(e.getMessage(), e);
	    return false;
	}
    }

    /**
     * Styled recursive toString for all objects
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    @SuppressWarnings ( "boxing" )
    public String toString()
    {
	return toStyledString(0);
    }

    @SuppressWarnings ( "boxing" )
    public String toStyledString()
    {
	return toStyledString(0);
    }

    /**
     * Recursive call for toString
     * 
     * @param pos
     *            current position; start with 0
     */
    public String toStyledString(Integer pos)
    {
	// Fallback for subclasses without their own field map: a reflection dump.
	return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Recursive call for toString method
     * 
     * @param values
     *            Object items (0 - n)
     * @return styled String
     */
    @SuppressWarnings ( "boxing" )
    public String toStyledString(Map<String, Object> values)
    {
	return toStyledString(values, 0);
    }

    /**
     * Recursive call for toString method
     * 
     * @param map
     *            Object items (0 - n)
     * @param pos
     *            current position
     * @return styled String
     */
    public String toStyledString(Map<String, Object> map, Integer pos)
    {
	// Output shape: a header line "Name@hash [", one line per property, then the closing "]"
	// indented by two spaces per level.
	String result = styledObject(pos);
	// Set all properties
	for (Map.Entry<String, Object> entry : map.entrySet()) {
	    result += styledProperty(pos, entry.getKey(), entry.getValue());
	}

	result += StringUtils.repeat("  ", pos) + "]";
	return result;
    }

    /**
     * Generate styled Object name
     * 
     * @param pos
     *            position
     * @return String: "name [" output format
     */
    @SuppressWarnings ( "boxing" )
    public String styledObject(Integer pos)
    {
	return styledObject(pos, this);
    }

    /**
     * Generate styled Object name
     * 
     * @param pos
     *            position
     * @param object
     *            object to generate output
     * @return String: "name [" output format
     */
    @SuppressWarnings ( "boxing" )
    public String styledObject(Integer pos, Object object)
    {
	// pos is not used, so the header carries no indentation. The identity hash in hex tells apart
	// instances of the same class.
	return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object)) + " [" + System.getProperty("line.separator");
    }

    /**
     * Generate styled output for a property
     * 
     * @param pos
     *            position (intends)
     * @param name
     *            name of the object
     * @return concatenated string
     */
    @SuppressWarnings ( "boxing" )
    public String styledProperty(Integer pos, String name, Object object)
    {
	// Normal item
	if (object instanceof ObservationGenericDTO) {
	    // Nested DTOs are rendered one level deeper. List items pass an empty name, which drops
	    // the " = ".
	    return StringUtils.repeat("  ", pos + 1) + name + (name.length() > 0 ? " = " : "") + ((ObservationGenericDTO) object).toStyledString(pos + 1)
		    + System.getProperty("line.separator");
	}
	// List of items
	else if (object instanceof List) {
	    String result = StringUtils.repeat("  ", pos + 1) + name + " = " + styledObject(pos, object);
	    for (Object child : (List<?>) object) {
		// Each item is followed by a "], [" line at the list's indentation.
		result += styledProperty(pos + 1, "", child) + StringUtils.repeat("  ", pos + 1) + "], [" + System.getProperty("line.separator");
	    }
	    // Remove last, closure
	    if (((List<?>) object).isEmpty()) {
		result += StringUtils.repeat("  ", pos + 1) + "]" + System.getProperty("line.separator");
	    } else {
		result = result.substring(0, result.length() - 3 - System.getProperty("line.separator").length()) + System.getProperty("line.separator");
	    }
	    // By now the last item's separator line has lost ", [", e.g. "  ], [" became "  ]", which
	    // closes the list.
	    return result;
	}

	// Anything else is concatenated as is; null prints as "null".
	return StringUtils.repeat("  ", pos + 1) + name + " = " + object + System.getProperty("line.separator");
    }
}

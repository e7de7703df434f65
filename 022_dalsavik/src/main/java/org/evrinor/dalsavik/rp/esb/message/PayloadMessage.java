package org.evrinor.dalsavik.rp.esb.message;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * message for data storage (read/write)
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PayloadMessage", namespace = "http://www.dalsavik.evrinor.org/rp/esb/message", propOrder =
{"payload" })
public class PayloadMessage extends ContentMessage implements Serializable
{
	private static final long serialVersionUID = 2935777167385322086L;

	/** payload of the message */
	@XmlElement(required = true)
	protected byte[] payload;

	/**
	 * get the payload
	 * @return payload
	 */
	public byte[] getPayload()
	{
		// Returns the stored array itself, so changes by the caller alter the message. JAXB writes
		// it as base64 binary.
		return payload;
	}

	/**
	 * set the payload
	 * @param payload to set
	 */
	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}
}

package org.evrinor.dalsavik.rp.esb.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * base class for rp messages
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RPMessage", namespace = "http://www.dalsavik.evrinor.org/rp/esb/message", propOrder = 
{ "id", "timestamp", "contentMessageList" })
public class RPMessage implements Serializable
{
	private static final long serialVersionUID = -789199867928761460L;
	
	/** id of the message */
	protected long id;
	
	/** timestamp of creation */
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar timestamp;
	
	/** list of content messages */
	@XmlElement(name = "content-message-list", required = true)
	protected List<ContentMessage> contentMessageList;

	/**
	 * get the id of the message
	 * @return id
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * set the id of the message
	 * @param id to set
	 */
	public void setId(long id)
	{
		this.id = id;
	}

	/**
	 * get the timestamp of creation
	 * @return timestamp
	 */
	public XMLGregorianCalendar getTimestamp()
	{
		return timestamp;
	}

	/**
	 * set the timestamp of creation
	 * @param timestamp to set
	 */
	public void setTimestamp(XMLGregorianCalendar timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * get the list of content messages
	 * @return message list
	 */
	public List<ContentMessage> getContentMessageList()
	{
		// Never returns null; the list is created empty on first access and handed out live, so
		// adding to it changes the message.
		if (contentMessageList == null)
		{
			contentMessageList = new ArrayList<ContentMessage>();
		}
		return this.contentMessageList;
	}
	
	/**
	 * set the list of content messages
	 * @param contentMessageList to set
	 */
	public void setContentMessageList(List<ContentMessage> contentMessageList)
	{
		this.contentMessageList = contentMessageList;
	}
}

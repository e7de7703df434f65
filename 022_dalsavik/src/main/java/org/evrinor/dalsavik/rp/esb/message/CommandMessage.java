/*
 * A content message type that adds no fields to the inherited pair id and timestamp. Its XML type
 * name marks it as a command among ContentMessage's listed subclasses.
 */
package org.evrinor.dalsavik.rp.esb.message;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * message class for any command
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommandMessage", namespace = "http://www.dalsavik.evrinor.org/rp/esb/message")
public class CommandMessage extends ContentMessage implements Serializable
{
	private static final long serialVersionUID = 3738398912144990331L;
}

package org.dalsavik.ttp.dispatcher.common.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * This is a collection of XML binding functions to easily unwrap an XML stored
 * value string into an object behaving to it
 */
public class XmlSerializer {
	private static final XStream XS = new XStream(new StaxDriver());

	public static XStream getReader() {
		return new XStream(new StaxDriver());
	}

	public static String serializeToXml(Object in) {
		return XS.toXML(in);
	}

	public static Object deserializeFromXml(String in) {
		return XS.fromXML(in);
	}
}

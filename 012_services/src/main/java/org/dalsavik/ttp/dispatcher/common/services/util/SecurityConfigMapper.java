package org.dalsavik.ttp.dispatcher.common.services.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dalsavik.ttp.dispatcher.common.config.security.AbstractSecurityModel;
import org.dalsavik.ttp.dispatcher.common.config.security.Actor;
import org.dalsavik.ttp.dispatcher.common.config.security.Role;
import org.dalsavik.ttp.dispatcher.common.config.security.SecurityConfig;
import org.dalsavik.ttp.dispatcher.common.config.security.SimplePermission;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the &lt;securityConfig&gt; block of the raw dispatcher config XML, which XStream skips
 * because the field is transient:
 *
 * <pre>
 * &lt;securityConfig&gt;
 *   &lt;actor identifier="apiKey"&gt;
 *     &lt;role identifier="client"&gt;
 *       &lt;simplePermission action="create" object="session"/&gt;
 * </pre>
 *
 * Each element may carry a description attribute. The result is never null: without a block, or
 * when the XML cannot be read, the config has no actors, so every permission check fails.
 */
public class SecurityConfigMapper {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	public SecurityConfig toConfig(String rawXml, Charset charset) {
		SecurityConfig config = new SecurityConfig();
		if (rawXml == null) {
			logger.warn("no config given, security config stays empty");
			return config;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(rawXml.getBytes(charset))).getDocumentElement();
			NodeList blocks = root.getElementsByTagName("securityConfig");
			if (blocks.getLength() == 0) {
				logger.warn("config has no securityConfig block");
				return config;
			}
			for (Element a : children((Element) blocks.item(0), "actor")) {
				Actor actor = fill(new Actor(), a);
				for (Element r : children(a, "role")) {
					Role role = fill(new Role(), r);
					for (Element p : children(r, "simplePermission")) {
						SimplePermission permission = new SimplePermission();
						permission.setAction(p.getAttribute("action"));
						permission.setObject(p.getAttribute("object"));
						permission.setDescription(p.getAttribute("description"));
						role.getSimplePersmissions().add(permission);
					}
					actor.getRoles().add(role);
				}
				config.getActors().add(actor);
			}
		} catch (Exception e) {
			logger.error("could not read securityConfig: " + e.getMessage(), e);
			config.getActors().clear();
		}
		return config;
	}

	private static <T extends AbstractSecurityModel> T fill(T model, Element e) {
		model.setIdentifier(e.getAttribute("identifier"));
		model.setDescription(e.getAttribute("description"));
		return model;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}
}

/*
 * Builds an RPMessage holding one PayloadMessage and marshals it with a JAXB context for the
 * message package. It then feeds the resulting UTF-8 bytes to XMLBindingUtil.unmarshal and checks
 * that the id, the message pair id and the payload bytes come back unchanged.
 */
package org.evrinor.dalsavik.ganimed.xml.bind;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.evrinor.dalsavik.rp.esb.message.PayloadMessage;
import org.evrinor.dalsavik.rp.esb.message.RPMessage;
import org.junit.jupiter.api.Test;

/** The README example: an RPMessage with a PayloadMessage, marshalled and read back. */
class XMLBindingUtilTest {

    @Test
    void messageSurvivesTheXmlRoundTrip() throws Exception {
        RPMessage message = new RPMessage();
        message.setId(42);
        PayloadMessage payload = new PayloadMessage();
        payload.setMessagePairId("pair-1");
        payload.setPayload("hello".getBytes(StandardCharsets.UTF_8));
        message.getContentMessageList().add(payload);

        StringWriter xml = new StringWriter();
        // Wrapping the message in a JAXBElement supplies the rp-message root element name and its
        // namespace for the output.
        JAXBContext.newInstance("org.evrinor.dalsavik.rp.esb.message").createMarshaller().marshal(
                new JAXBElement<>(new QName("http://www.dalsavik.evrinor.org/rp/esb/message", "rp-message"),
                        RPMessage.class, message), xml);

        RPMessage back = new XMLBindingUtil<RPMessage>().unmarshal(RPMessage.class,
                new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(42, back.getId());
        // assertInstanceOf checks that the first list entry is a PayloadMessage and returns it
        // already cast.
        PayloadMessage readPayload = assertInstanceOf(PayloadMessage.class, back.getContentMessageList().get(0));
        assertEquals("pair-1", readPayload.getMessagePairId());
        // Byte arrays are compared by content, so the payload must survive encoding and decoding.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), readPayload.getPayload());
    }
}

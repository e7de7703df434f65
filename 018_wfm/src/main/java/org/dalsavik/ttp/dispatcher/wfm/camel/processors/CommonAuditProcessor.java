/*
 * Camel step that writes an audit entry holding the XML-serialized DispatcherDto to an injected
 * audit bean; a body of any other type passes through with no entry.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import javax.ejb.EJB;
import javax.inject.Named;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;

@Named
public class CommonAuditProcessor implements Processor {


    private @EJB volatile IAudit audit ;
    @Override
    public void process(Exchange msg) throws Exception {

        if (msg.getIn().getBody() instanceof DispatcherDto) {
            DispatcherDto dto = (DispatcherDto) msg.getIn().getBody();
            AuditEntry ae = new AuditEntry(CommonAuditProcessor.class.getName(),"CommonProcess","","");
            // The whole DTO is stored as XML under the key DTO in the entry's additional data.
            ae.getAdditionalData().put("DTO", XmlSerializer.serializeToXml(dto));
            audit.audit(ae);
        }


    }
}

/*
 * Builds an ActiveMQ Camel component that connects to a broker on the local host at TCP port
 * 61616.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.component;

import org.apache.activemq.camel.component.ActiveMQComponent;
import org.apache.camel.Component;

public class AMQComponent {
    public static Component  getComponent () {
        ActiveMQComponent c = new ActiveMQComponent();
        c.setBrokerURL("tcp://localhost:61616");
        return  c;
    }
}

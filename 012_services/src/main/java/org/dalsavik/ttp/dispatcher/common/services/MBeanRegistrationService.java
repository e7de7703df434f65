/*
 * Registers a management bean with the platform MBean server under the given object name,
 * replacing any bean already registered under that name. Malformed names and registration errors
 * come back wrapped in DispatcherException.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.lang.management.ManagementFactory;

import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@LocalBean
public class MBeanRegistrationService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public void registerMBean(String objectName, Object mbean) throws DispatcherException {

        try {
            logger.trace("Registering MBean with ObjectName '{}'", objectName);

            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName on = new ObjectName(objectName);

            // Unregistering first lets the same name be registered again without an
            // InstanceAlreadyExistsException.
            if (mbs.isRegistered(on)) {
                mbs.unregisterMBean(on);
            }
            mbs.registerMBean(mbean, on);

        } catch (Exception e) {
            throw new DispatcherException(e);
        }
    }
}

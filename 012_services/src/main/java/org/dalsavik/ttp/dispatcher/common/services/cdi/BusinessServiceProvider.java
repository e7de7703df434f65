/*
 * CDI producer for IPsnService at injection points qualified with PsnServiceProvider. It reads the
 * ServiceImplementationType annotation on the injection point and selects the matching
 * implementation. When none matches, it falls back to the implementation qualified as COMMON.
 */
package org.dalsavik.ttp.dispatcher.common.services.cdi;

import java.lang.annotation.Annotation;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.Annotated;
import javax.enterprise.inject.spi.InjectionPoint;

import org.dalsavik.ttp.dispatcher.common.cdi.PsnServiceProvider;
import org.dalsavik.ttp.dispatcher.common.cdi.ServiceImplementationType;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.services.IPsnService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessServiceProvider {
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    
    @Produces@PsnServiceProvider
    public IPsnService createNotificationService(@Any final Instance<IPsnService> instance, final InjectionPoint ip) throws DispatcherException {
        // Liefert ServiceImplementationType für InjectionPoint
        final Annotated annotated = ip.getAnnotated();
        // The qualifier comes from the annotated injection point itself, so each injection site
        // can ask for its own implementation type.
        final ServiceImplementationType annotation = annotated.getAnnotation(ServiceImplementationType.class);
        
        // isUnsatisfied is checked first because Instance.get throws when no bean matches; a null
        // result then triggers the fallback.
        final Instance<IPsnService> selected = instance.select(annotation);
        IPsnService service = selected.isUnsatisfied() ? null : selected.get();
        
        logger.debug("Project-Service is null ? {}", service == null);
        
        // wenn projektspezifische Implementation nicht vorhanden, Fallback auf COMMON
        if (service == null) {
            // An anonymous implementation serves as the annotation instance
            // @ServiceImplementationType(COMMON); annotationType must return the qualifier type
            // for CDI to match it.
            service = instance.select(new ServiceImplementationType() {
                @Override
                public Class<? extends Annotation> annotationType() {
                    return ServiceImplementationType.class;
                }
                
                public ServiceImplementationType.ServiceType value() {
                    return ServiceImplementationType.ServiceType.COMMON;
                }
                
            }).get();
            
            // wenn das immer noch leer ist, gibt es keinen Service für dieses Interface
            if (service == null) {
                throw new DispatcherException("Could not find any Implementation for '"+ IPsnService.class.getCanonicalName() + "'");
            }
        }
        return service;
    }
}

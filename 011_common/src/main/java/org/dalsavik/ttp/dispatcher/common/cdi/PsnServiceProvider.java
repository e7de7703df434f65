/*
 * Declares a CDI qualifier annotation, kept at runtime, that can mark fields, methods and types so
 * injection picks the matching bean.
 */
package org.dalsavik.ttp.dispatcher.common.cdi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
public @interface PsnServiceProvider {

}

/*
 * Declares an empty class in the REST utility package, holding no members.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.util;

public class JsonBuilder {

}

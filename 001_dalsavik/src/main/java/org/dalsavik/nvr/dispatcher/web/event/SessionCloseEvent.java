/*
 * Declares an empty class with no fields or methods, so its instances carry no state.
 */
package org.dalsavik.nvr.dispatcher.web.event;

public class SessionCloseEvent {

}

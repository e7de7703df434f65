package org.dalsavik.ttp.dispatcher.common.model;

/**
 * Base of the message constant classes of the dispatcher parts.
 */
public class MessageConstants {
}

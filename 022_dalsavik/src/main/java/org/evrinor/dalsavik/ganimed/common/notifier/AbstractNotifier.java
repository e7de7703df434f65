package org.evrinor.dalsavik.ganimed.common.notifier;

/**
 * base of the notifiers a NotifierFactory creates
 *
 */
public abstract class AbstractNotifier
{
}

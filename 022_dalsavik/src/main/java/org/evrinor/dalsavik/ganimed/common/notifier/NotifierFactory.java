/*
 * A one-method factory contract whose implementations supply an AbstractNotifier.
 */
package org.evrinor.dalsavik.ganimed.common.notifier;

public interface NotifierFactory
{
	AbstractNotifier createNotifier();
}

package org.dalsavik.ttp.dispatcher.interfaces.rest.common.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the events whose observers report failures back to the code that fired them.
 */
public abstract class ErrorThrowableEvent {

	private final List<Throwable> errors = new ArrayList<Throwable>();

	public void addError(Throwable t) {
		errors.add(t);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List<Throwable> getErrors() {
		return errors;
	}
}

package org.dalsavik.ttp.web.controller;

import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.util.Callbacks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the beans and models of the web pages: resource bundles {@code msg} and {@code cmsg},
 * Faces messages, time formatting and base64 images.
 */
public abstract class AbstractBean implements Serializable {

	private static final long serialVersionUID = -3466416460476213870L;

	protected transient Logger logger = LoggerFactory.getLogger(getClass());

	protected Time time = new Time();

	public enum Severity {
		INFO(FacesMessage.SEVERITY_INFO),
		WARN(FacesMessage.SEVERITY_WARN),
		ERROR(FacesMessage.SEVERITY_ERROR),
		FATAL(FacesMessage.SEVERITY_FATAL);

		private final FacesMessage.Severity facesSeverity;

		Severity(FacesMessage.Severity facesSeverity) {
			this.facesSeverity = facesSeverity;
		}

		public FacesMessage.Severity getFacesSeverity() {
			return facesSeverity;
		}
	}

	/**
	 * The Faces resource bundle with var {@code msg}.
	 */
	protected ResourceBundle getBundle() {
		final FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getResourceBundle(fc, "msg");
	}

	/**
	 * The Faces resource bundle with var {@code cmsg}.
	 */
	protected ResourceBundle getCommonBundle() {
		final FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getResourceBundle(fc, "cmsg");
	}

	/**
	 * The {@code cmsg} bundle for the given language, whatever the view's locale.
	 */
	protected ResourceBundle getCommonBundle(String lang) {
		return ResourceBundle.getBundle(getCommonBundle().getBaseBundleName(), Locale.forLanguageTag(lang),
				Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Text of the key from {@code msg}, else from {@code cmsg}, with the parameters as {0}, {1}, ...
	 */
	public String formatMessage(String key, List<String> parameters) {
		final ResourceBundle bundle = getBundle().containsKey(key) ? getBundle() : getCommonBundle();
		return new MessageFormat(bundle.getString(key)).format(parameters.toArray());
	}

	/**
	 * Adds a global Faces message.
	 */
	protected void logMessage(String msg, Severity s) {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(s.getFacesSeverity(), msg, null));
	}

	protected Boolean isValidBase64(String base64) {
		if (base64 == null || base64.isEmpty()) {
			return false;
		}
		try {
			Base64.getDecoder().decode(base64);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Content for p:graphicImage or p:fileDownload with type image/&lt;type&gt; and name
	 * &lt;name&gt;.&lt;type&gt;; null for invalid base64.
	 */
	protected DefaultStreamedContent getImageStreamFromBase64(String base64, String type, String name) {
		if (!isValidBase64(base64)) {
			return null;
		}
		final byte[] data = Base64.getDecoder().decode(base64);
		return DefaultStreamedContent.builder()
				.contentType("image/" + type)
				.name(name + "." + type)
				.stream((Callbacks.SerializableSupplier<java.io.InputStream>) () -> new ByteArrayInputStream(data))
				.build();
	}

	/**
	 * Repairs a UTF-8 text that was decoded as ISO-8859-1, e.g. an uploaded file name; any other
	 * text is returned unchanged.
	 */
	protected String getUTF8String(String s) {
		if (s == null || !StandardCharsets.ISO_8859_1.newEncoder().canEncode(s)) {
			return s;
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(s.getBytes(StandardCharsets.ISO_8859_1))).toString();
		} catch (CharacterCodingException e) {
			return s;
		}
	}

	public static class Time implements Serializable {

		private static final long serialVersionUID = 6104725370327372465L;

		/**
		 * Under 1 s "N ms", under 1 min "S.ss s", under 1 h "m:ss min", else "h:mm:ss h".
		 */
		public String getTimeInAutoFormat(long milliseconds) {
			if (milliseconds < 1000) {
				return milliseconds + " ms";
			}
			if (milliseconds < 60_000) {
				return String.format(Locale.ROOT, "%.2f s", milliseconds / 1000.0);
			}
			final long seconds = milliseconds / 1000;
			if (milliseconds < 3_600_000) {
				return String.format("%d:%02d min", seconds / 60, seconds % 60);
			}
			return String.format("%d:%02d:%02d h", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
	}
}

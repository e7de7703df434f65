/*
 * Converts between input text and java.util.Date for JSF components, taking the date format from
 * the component's "pattern" attribute in both directions. Parse failures, including a null input,
 * become a ConverterException whose message comes from the "msg" bundle, with {field} replaced by
 * the component's "label" attribute. Output formatting renders null as an empty string and rejects
 * any other non-Date value.
 */
package org.dalsavik.nvr.dispatcher.web.validation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;
import javax.faces.validator.ValidatorException;

import org.dalsavik.nvr.dispatcher.web.utils.MessagesBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesConverter("org.dalsavik.jsf.DateConverter")
public class DateValidateConverter implements Converter, Serializable {

	private static final long serialVersionUID = -8872122724828626492L;
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// "pattern" must be set on the component; this line runs before the try, so a missing
		// attribute is not turned into the field message below.
		SimpleDateFormat sf = new SimpleDateFormat(component.getAttributes().get("pattern").toString());
		// Strict parsing: with pattern dd.MM.yyyy, a day 31 in month 02 raises ParseException
		// instead of rolling over into March.
		sf.setLenient(false);
		try {
			Date d = sf.parse(value);
			return d;
		} catch (ValidatorException e) {
			throw new ConverterException(e.getFacesMessage());
		} catch (NullPointerException e) {
			FacesMessage msg = new FacesMessage(MessagesBundle
					.getBundle("msg")
					.getString("jsf.form.consent.date.errormsg")
					.replace("{field}", component.getAttributes().get("label").toString()));
			msg.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ConverterException(msg);
		} catch (ParseException e) {
			FacesMessage msg = new FacesMessage(MessagesBundle
					.getBundle("msg")
					.getString("jsf.form.consent.date.errormsg")
					.replace("{field}", component.getAttributes().get("label").toString()));
			msg.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ConverterException(msg);
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// The same "pattern" attribute is used for output, so a value converted in and out again
		// comes back in the format it was entered in.
		SimpleDateFormat sf = new SimpleDateFormat(component.getAttributes().get("pattern").toString());
		// An empty value is shown as an empty field (JSF renders a new, empty input through the
		// converter). Any other value that is not a Date is rejected; that message keeps {field}
		// unreplaced.
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return sf.format(value);
		}
		FacesMessage msg = new FacesMessage(
				MessagesBundle.getBundle("msg").getString("jsf.form.consent.date.errormsg"));
		msg.setSeverity(FacesMessage.SEVERITY_ERROR);
		throw new ConverterException(msg);
	}

}

/*
 * Checks a Date against up to three limits read from component attributes, applied in order:
 * "futureAllowed" set to false rejects instants after now, "notBeforeYear" rejects dates in an
 * earlier calendar year, and "notBeforeDate", parsed with "pattern", rejects earlier instants. The
 * first failing rule throws a ValidatorException carrying a "msg" bundle text with {field}
 * replaced by the "label" attribute. An unparsable limit attribute also throws, with a
 * parsing-error message. Non-null values that are not Dates are only logged and so pass.
 */
package org.dalsavik.nvr.dispatcher.web.validation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.ValidatorException;

import org.dalsavik.nvr.dispatcher.web.utils.MessagesBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesValidator("org.dalsavik.jsf.DateValidator")
public class DateValidator implements javax.faces.validator.Validator {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public void validate(FacesContext context, UIComponent comp, Object value) throws ValidatorException {
		if (value instanceof Date) {
			Date d = (Date) value;
			
			// "futureAllowed" must be present, because toString is called on it unchecked; any
			// value other than "false" (in any letter case) allows future dates.
			Object fAllowed = comp.getAttributes().get("futureAllowed");
			String pattern = (String) comp.getAttributes().get("pattern");
			// The comparison is against the current instant: with a date-only pattern the value is
			// midnight, so today passes and tomorrow fails.
			if ("false".equalsIgnoreCase(fAllowed.toString()) && d.after(new Date())) {
				FacesMessage msg = new FacesMessage(MessagesBundle
						.getBundle("msg")
						.getString("jsf.common.validation.date.futureNotAllowed")
						.replace("{field}", comp.getAttributes().get("label").toString()));
				msg.setSeverity(FacesMessage.SEVERITY_ERROR);
				throw new ValidatorException(msg);
			}
			
			Object notBeforeYear = comp.getAttributes().get("notBeforeYear");
			if (notBeforeYear != null) {
				// The default of 0 is never used for the check, since a parse failure throws
				// before the comparison.
				Integer years = 0;
				try {
					years = Integer.parseInt(notBeforeYear.toString());
				} catch (NumberFormatException e) {
					logger.error("The passed value for 'notBeforeYear' could not be parsed as integer");
					FacesMessage msg = new FacesMessage(MessagesBundle
							.getBundle("msg")
							.getString("jsf.common.validation.parsingError"));
					msg.setSeverity(FacesMessage.SEVERITY_ERROR);
					throw new ValidatorException(msg);
				}
				
				Calendar date = Calendar.getInstance();
				date.setTime(d);
				int dateYears = date.get(Calendar.YEAR);
				
				logger.trace("{} - {} = {}", dateYears, years, Integer.toString(dateYears - years).toString());
				// Only the year is compared: with notBeforeYear N, any day in year N-1 fails and
				// January 1 of year N passes.
				if (dateYears < years) {
					FacesMessage msg = new FacesMessage(MessagesBundle
							.getBundle("msg")
							.getString("jsf.common.validation.date.notBeforeYear")
							.replace("{field}", comp.getAttributes().get("label").toString())
							.replace("{year}", years.toString()));
					msg.setSeverity(FacesMessage.SEVERITY_ERROR);
					throw new ValidatorException(msg);
				}
			}
			
			Object notBeforeDate = comp.getAttributes().get("notBeforeDate");
			if (notBeforeDate != null) {
				// "pattern" must be set whenever "notBeforeDate" is, since the limit is parsed
				// with it and also printed with it in the message.
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				Date notBefore;
				try {
					// This format is lenient (the SimpleDateFormat default), so a limit such as
					// day 32 rolls into the next month instead of failing.
					notBefore = format.parse(notBeforeDate.toString());
				} catch (Exception e) {
					logger.error("The passed value for 'notBeforeDate' could not be parsed as date", e);
					FacesMessage msg = new FacesMessage(MessagesBundle
							.getBundle("msg")
							.getString("jsf.common.validation.parsingError"));
					msg.setSeverity(FacesMessage.SEVERITY_ERROR);
					throw new ValidatorException(msg);
				}
				
				Calendar date = Calendar.getInstance();
				date.setTime(d);
				
				long inputDate = date.getTimeInMillis();
				// Compared in milliseconds, so a value equal to the limit passes; with limit 01.01
				// of some year, 31.12 of the year before fails.
				if (inputDate < notBefore.getTime()) {
					FacesMessage msg = new FacesMessage(MessagesBundle
							.getBundle("msg")
							.getString("jsf.common.validation.date.notBeforeDate")
							.replace("{field}", comp.getAttributes().get("label").toString())
							.replace("{date}", format.format(notBefore)));
					msg.setSeverity(FacesMessage.SEVERITY_ERROR);
					throw new ValidatorException(msg);
				}
			}
			
		} else {
			// No message is raised here, so the component accepts a value of another type.
			logger.error("Validation can not be done with valueType of '{}'", value.getClass().getCanonicalName());
		}
	}
}

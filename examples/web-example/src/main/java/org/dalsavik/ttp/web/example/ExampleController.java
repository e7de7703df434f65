package org.dalsavik.ttp.web.example;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.dalsavik.ttp.web.controller.UserSettingsBean;
import org.dalsavik.ttp.web.model.ConsentTemplateExternPropertyKeys;
import org.dalsavik.ttp.web.model.ConsentTemplateExternPropertyKeys.PropertyDescriptorProvider;
import org.dalsavik.ttp.web.model.WebDigitalSignature;
import org.dalsavik.ttp.web.model.WebFile;

/**
 * State of the example page index.xhtml: a date from the request, a CSV file, a signature and the
 * table of consent template property keys whose columns the user can toggle.
 */
@Named("example")
@SessionScoped
public class ExampleController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the p:dataTable whose column visibility is kept in the userSettings cookie.
	 */
	public static final String KEYS_TABLE = "keys";

	@Inject
	private UserSettingsBean userSettingsBean;

	private Date date;
	private final WebFile file = new WebFile("example");
	private final WebDigitalSignature signature = new WebDigitalSignature();

	@PostConstruct
	public void init() {
		// all three columns are shown until the cookie or a toggle says otherwise
		userSettingsBean.setDefaultColumns(KEYS_TABLE, new HashSet<>(List.of(0, 1, 2)));
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public WebFile getFile() {
		return file;
	}

	public WebDigitalSignature getSignature() {
		return signature;
	}

	public List<PropertyDescriptorProvider<?>> getPropertyKeys() {
		final List<PropertyDescriptorProvider<?>> keys = new ArrayList<>();
		keys.addAll(Arrays.asList(ConsentTemplateExternPropertyKeys.Predicates.values()));
		keys.addAll(Arrays.asList(ConsentTemplateExternPropertyKeys.Numbers.values()));
		keys.addAll(Arrays.asList(ConsentTemplateExternPropertyKeys.Text.values()));
		keys.addAll(Arrays.asList(ConsentTemplateExternPropertyKeys.Enums.values()));
		return keys;
	}
}

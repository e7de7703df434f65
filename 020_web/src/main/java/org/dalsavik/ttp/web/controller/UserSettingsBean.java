/*
 * Keeps, for the session, the set of visible column indexes for each table, and mirrors that map
 * in a JSON cookie shaped like {"tables":[{"id":…,"columns":[…]}]}. init fills the map from the
 * cookie when the bean is created. onToggleColumn changes one index and then rewrites the whole
 * cookie through updateCookie. setDefaultColumns only seeds tables that have no entry yet, so
 * values read from the cookie win over page defaults. isColumnVisible answers lookups from the map
 * alone.
 */
package org.dalsavik.ttp.web.controller;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;
import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.Cookie;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.dalsavik.ttp.web.util.WebCookie;
import org.primefaces.component.columntoggler.ColumnToggler;
import org.primefaces.event.ToggleEvent;
import org.primefaces.model.Visibility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean for storing and retrieving various user-specific user settings in a cookie
 * on the client.
 */
@Named("userSettingsBean")
@SessionScoped
public class UserSettingsBean implements Serializable {

	private static final long serialVersionUID = -1008845688311363782L;

	protected final transient Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Name of the cookie that holds the JSON; also used in log messages.
	 */
	private final static String USER_SETTINGS = "userSettings";

	/**
	 * JSON keys: a top-level array under "tables", each element an object with an "id" string and
	 * a "columns" number array.
	 */
	private final static String TABLES = "tables";
	private final static String TABLE_COLUMNS = "columns";
	private final static String TABLE_ID = "id";

	/**
	 * Stores a set of column indexes for each table (={@link #TABLE_ID}).
	 */
	private final Map<String, Set<Integer>> tableColumns = new HashMap<>();

	@PostConstruct
	public void init() {
		// Without this cookie the map stays empty, so every column counts as hidden until defaults
		// are set.
		final Cookie userSettingsCookie = WebCookie.getUnsecureCookie(USER_SETTINGS);
		// cookie exists?
		if (userSettingsCookie != null) {
			// Only syntax errors are caught; a well-formed document with a missing "id" or a value
			// of the wrong type raises a different exception out of init.
			try (JsonReader jr = Json.createReader(new StringReader(userSettingsCookie.getValue()))) {
				// read cookie and get a json object
				final JsonObject userSettings = jr.readObject();
				logger.debug("Read {} cookie with content {}", USER_SETTINGS, userSettings);
				// does the cookie have the expected json object with the expected element?
				if (userSettings.containsKey(TABLES)) {
					// A cookie with no "tables" key leaves the map untouched.
					tableColumns.clear();
					for (int i = 0; i < userSettings.getJsonArray(TABLES).size(); i++) {
						final JsonObject tables = userSettings.getJsonArray(TABLES).getJsonObject(i);
						final String tableId = tables.getString(TABLE_ID);
						// Example: {"id":"orders","columns":[0,2,2]} becomes orders → {0,2}.
						// Duplicates collapse, intValue truncates fractions (1.7 → 1), and a later
						// entry with the same id replaces an earlier one.
						tableColumns.put(tableId, tables.getJsonArray(TABLE_COLUMNS).getValuesAs(JsonNumber.class).stream().map(JsonNumber::intValue).collect(Collectors.toSet()));
					}
				}
			} catch (JsonParsingException e) {
				logger.error("Error reading {} cookie.", USER_SETTINGS);
			}
		}
	}

	/**
	 * Serializes the whole map on each call, for example
	 * {"tables":[{"id":"orders","columns":[0,2]}]}; the order of tables and columns follows hash
	 * iteration, not toggle order.
	 */
	public void updateCookie() {
		// build json array for tables
		final JsonArrayBuilder tables = Json.createArrayBuilder();
		// fill with table configs
		tableColumns.forEach((k, v) -> {
			final JsonArrayBuilder columns = Json.createArrayBuilder();
			v.forEach(columns::add);
			tables.add(Json.createObjectBuilder().add(TABLE_ID, k).add(TABLE_COLUMNS, columns).build());
		});
		// build object
		final JsonObject userSettings = Json.createObjectBuilder().add(TABLES, tables).build();
		// update cookie
		WebCookie.setUnsecureLongCookie(USER_SETTINGS, userSettings.toString());
		logger.debug("Stored {} cookie with content {}", USER_SETTINGS, userSettings);
	}

	/**
	 * Returns the live field, so changes made by callers also end up in the next cookie write.
	 */
	public Map<String, Set<Integer>> getTableColumns() {
		return tableColumns;
	}

	/**
	 * The table is identified by the id of the toggler's data source component, and the column by
	 * the index carried in the event data.
	 */
	public void onToggleColumn(ToggleEvent e) {
		final String tableId = ((ColumnToggler) e.getSource()).getDataSourceComponent().getId();
		final Integer columnIndex = (Integer) e.getData();
		final boolean visible = Visibility.VISIBLE.equals(e.getVisibility());
		// An unknown table gets a fresh set, and the put below is what registers it; for a known
		// table the put stores the same set again.
		Set<Integer> columns = tableColumns.getOrDefault(tableId, new HashSet<>());
		if (visible) {
			// is visible?
			columns.add(columnIndex);
		} else {
			// is not visible?
			columns.remove(columnIndex);
		}
		tableColumns.put(tableId, columns);
		updateCookie();
	}

	/**
	 * An unknown table or index yields false.
	 */
	public boolean isColumnVisible(String tableId, Integer columnIndex) {
		return tableColumns.getOrDefault(tableId, new HashSet<>()).contains(columnIndex);
	}

	/**
	 * The given set object itself is stored, so later toggles on that table modify it.
	 */
	public void setDefaultColumns(String tableId, Set<Integer> columns) {
		tableColumns.computeIfAbsent(tableId, k -> columns);
	}
}

/*
 * Sends a DTO field's value to an HTTP endpoint and writes the response body, or a regex-extracted
 * part of it, back into that field. The constructor takes default url, headers, parse and method
 * from "key=value" arguments, and per-call parameters override each. process builds a GET or POST,
 * puts the value in place of $value in the URL and body, adds the headers, and executes the
 * request with the instance's client. It reads the body on status 200 and throws on any other
 * status. A null field value sends nothing and leaves the DTO unchanged.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class REST extends ModuleAbstract {

	/*
	 * Modulname: REST
	 */

	public static final String PARAMETER_FIELD = "field";
	public static final String PARAMETER_URL = "url";
	public static final String PARAMETER_HEADERS = "headers";
	public static final String PARAMETER_PARSE = "parse";
	public static final String PARAMETER_METHOD = "method";
	public static final String PARAMETER_DATA = "data";

	/**
	 * Replaced literally at every occurrence in url, post data and parse pattern; e.g.
	 * "...?id=$value" with value 42 becomes "...?id=42".
	 */
	public static final String REPLACE_VALUE = "$value";

	/**
	 * One client per module instance, reused for every request that instance sends.
	 */
	private CloseableHttpClient client = HttpClients.createDefault();
	private String restUrl = null;
	private String headers = null;
	private String parse = null;
	/**
	 * Default when no method is configured; process compares it ignoring case, so only get and
	 * post are accepted.
	 */
	private String method = "get";

	/**
	 * Each argument must begin with a known key and "=", e.g. "method=post" sets method to "post";
	 * "data" is not accepted here, only per call, and any other argument throws.
	 */
	public REST(String[] args) throws ModuleException {
		if (args.length > 0) {
			for (String arg : args) {
				if (arg.startsWith(PARAMETER_URL + "=")) {
					restUrl = arg.replaceFirst(PARAMETER_URL + "=", "");
				} else if (arg.startsWith(PARAMETER_HEADERS + "=")) {
					headers = arg.replaceFirst(PARAMETER_HEADERS + "=", "");
				} else if (arg.startsWith(PARAMETER_PARSE + "=")) {
					parse = arg.replaceFirst(PARAMETER_PARSE + "=", "");
				} else if (arg.startsWith(PARAMETER_METHOD + "=")) {
					method = arg.replaceFirst(PARAMETER_METHOD + "=", "");
				} else {
					throw new ModuleException("unexpected parameter for rest-module: " + arg);
				}
			}
		}
	}

	@Override
	public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters)
			throws ModuleException {
		String field = getStringParameter(parameters, PARAMETER_FIELD, ModuleAbstract.VALUE_VALUE);
		// Per-call keys override the constructor defaults; a present key mapped to null overrides
		// with null.
		String parse = getStringParameter(parameters, PARAMETER_PARSE, this.parse);
		String url = getStringParameter(parameters, PARAMETER_URL, restUrl);
		String headers = getStringParameter(parameters, PARAMETER_HEADERS, this.headers);
		String method = getStringParameter(parameters, PARAMETER_METHOD, this.method);
		String data = getStringParameter(parameters, PARAMETER_DATA, null);

		if (url == null || url.isEmpty()) {
			throw new ModuleException("expected parameter for rest-url");
		}
		// This early check needs only one colon anywhere; each header is checked on its own when
		// the headers are split below.
		if (headers != null && !headers.contains(":")) {
			throw new ModuleException("error on rest-module by parsing headers. expected ':' in '" + headers + "'");
		}
		String value = getStringValue(dto, field);
		// Body template defaults to the field value itself; it is only used for POST.
		if (data == null) {
			data = value;
		}
		if (value != null) {
			HttpRequestBase request = null;
			HttpResponse response = null;
			if (method.equalsIgnoreCase("get")) {
				request = new HttpGet(url.replace(REPLACE_VALUE, value));
			} else if (method.equalsIgnoreCase("post")) {
				request = new HttpPost(url.replace(REPLACE_VALUE, value));
				StringEntity entity = null;
				try {
					// E.g. data {"id":"$value"} with value 7 gives the body {"id":"7"}.
					entity = new StringEntity(data.replace(REPLACE_VALUE, value));
				} catch (UnsupportedEncodingException e) {
					throw new ModuleException("error on rest-module, cannot set post-data: " + value, e);
				}
				((HttpPost) request).setEntity(entity);
			} else {
				throw new ModuleException("error on rest-module, unknown method (" + method + ")");
			}
			if (headers != null) {
				// Format "Name:Value;Name2:Value2"; the split limit of 2 keeps later colons, so
				// "X-B:c:d" sets X-B to "c:d". Names and values are not trimmed.
				for (String header : headers.split(";")) {
					String[] pair = header.split(":", 2);
					if (pair.length < 2) {
						throw new ModuleException("error on rest-module by parsing headers. expected ':' in '" + header + "'");
					}
					request.addHeader(pair[0], pair[1]);
				}
			}
			try {
				response = client.execute(request);
			} catch (IOException e) {
				throw new ModuleException("error on rest-module by executing request", e);
			}
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// takes the error branch.
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader rd;
				String line = "";
				String result = "";
				try {
					rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				} catch (UnsupportedOperationException | IOException e) {
					throw new ModuleException("error on rest-module by buffering response", e);
				}
				try {
					// Lines are joined without separators, so a multi-line body becomes one string
					// before parsing.
					while ((line = rd.readLine()) != null) {
						result += line;
					}
				} catch (IOException e) {
					throw new ModuleException("error on rest-module by reading response", e);
				}
				// $value is substituted before compiling, so characters in the value act as regex
				// syntax. The first match is used: group 1 if the pattern has a group, else the
				// whole match.
				if (parse != null && parse.length() > 0) {
					parse = parse.replace(REPLACE_VALUE, value);
					Pattern parsePattern = Pattern.compile(parse);
					Matcher parseMatcher = parsePattern.matcher(result);
					if (parseMatcher.find()) {
						result = parseMatcher.group(parseMatcher.groupCount() >= 1 ? 1 : 0);
					} else {
						throw new ModuleException("error on rest-module by cannot parse response (response:'" + result
								+ "' parser:'" + parse + "')");
					}
				}
				// Without a parse pattern, the whole joined body becomes the field value.
				setStringValue(dto, field, result);
			} else {
				// Reads and discards the error body so the connection is released before throwing.
				EntityUtils.consumeQuietly(response.getEntity());
				throw new ModuleException("error on rest-module by response with errorCode ("
						+ response.toString() + ")");
			}
		}
		return dto;
	}
}

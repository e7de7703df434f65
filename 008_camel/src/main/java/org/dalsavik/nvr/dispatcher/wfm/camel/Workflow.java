/*
 * Defines the Camel routes the dispatcher uses to talk to the study-management web application
 * over SOAP and plain HTTP. configure first calls init, which reads the dispatcher config,
 * registers the dbprop placeholder function and fixes the default study id; every {{dbprop:...}}
 * URL and credential below depends on that. createPatient asks getIdFromId for a pseudonym and
 * queries whether the subject exists. Only when the answer is Fail does it create the subject and
 * register an event, and it then hands back the original DTO kept in the dispatcherDTO header.
 * getSites turns the sites list into SiteModel objects, and logIn drives a form login with its own
 * HTTP client and cookie store.
 */
package org.dalsavik.nvr.dispatcher.wfm.camel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.inject.Named;

import org.apache.camel.Exchange;
import org.apache.camel.LoggingLevel;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.properties.PropertiesComponent;
import org.apache.camel.processor.aggregate.AggregationStrategy;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.dalsavik.ttp.nvr.dispatcher.common.model.OpenClinicaLoginModel;
import org.dalsavik.ttp.nvr.dispatcher.common.model.SiteModel;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class Workflow extends RouteBuilder {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	@EJB
	private volatile IConfigManager config;
	@EJB
	private volatile IAudit audit;
	@EJB
	private IPropertiesDbResolveService propResolver;

	private volatile DispatcherConfig dConf;
	/**
	 * Read once in init and concatenated into the parseSites XPath when configure runs, so later
	 * changes to the stored value do not reach that route.
	 */
	private volatile String studienId;

	/**
	 * configure calls this first: the dbprop function must be registered before the {{dbprop:...}}
	 * placeholders below resolve, and studienId must be set before parseSites embeds it.
	 */
	private void init() throws ValidationException {
		this.dConf = this.config.getDispatcherConfig();
		PropertiesComponent propertiesComponent = (PropertiesComponent) getContext().getComponent("properties");
		PropertiesDbResolveFunction propResolverFuntion = new PropertiesDbResolveFunction(this.propResolver);
		propertiesComponent.addFunction(propResolverFuntion);

		// Goes through the same function the placeholders use, so this reads key
		// oc.study.default.id from nvr.properties.
		this.studienId = propResolverFuntion.apply("oc.study.default.id");
	}

	@Override
	public void configure() throws Exception {
		this.init();
		logger.debug("StudienID: {}", this.studienId);
		// With no error handler, exceptions thrown in the routes below, such as a failed service
		// check or a missing PSN, go straight back to the caller without redelivery.
		errorHandler(noErrorHandler());

		// Sets credentials, event id, study id and today's date and time as headers, evaluated
		// anew on each call, before the SOAP templates are rendered by createPatient and getSites.
		// In the routes that follow, checkServiceResponse leaves the response text as body and
		// throws when it carries a faultstring or a result other than Success. checkLoggedIn sends
		// the body as the JSESSIONID cookie and replies false when the returned page contains
		// loginBox, true otherwise.
		from("direct:setCommonHeader") // setup some headers
				.setHeader("usernameToken", simple("{{dbprop:oc.usernameToken}}")) //
				.setHeader("username", simple("{{dbprop:oc.username}}")) //
				.setHeader("password", simple("{{dbprop:oc.password}}")) //
				.setHeader("eventId", simple("{{dbprop:oc.event.default.id}}")) //
				.setHeader("enrDate", simple("date:now:yyyy-MM-dd")) //
				.setHeader("startDate", simple("date:now:yyyy-MM-dd")) //
				.setHeader("startTime", simple("date:now:HH:mm")) //
				.setHeader("studyId", simple("{{dbprop:oc.study.default.id}}")) //
		;

		// simple request response check
		from("direct:checkServiceResponse") //
				.convertBodyTo(String.class, "UTF-8") //
				.setHeader("responseFaultString", xpath("//*[local-name()='faultstring']/text()")) //
				.setHeader("responseResult", xpath("//*[local-name()='result']/text()")) //
				.choice()
				.when(xpath("//*[local-name()='faultstring']/text()"))
				.log(LoggingLevel.ERROR, logger, "Service returned error meassage '${header.responseFaultString}'")
				.throwException(new Exception()) //
				.otherwise() //
				.when(header("responseResult").isNotEqualTo("Success")) //
				.setHeader("responseMessage", xpath("//*[local-name()='error']/text()")) //
				.log(LoggingLevel.ERROR, logger, "Call of Service was not successfully. Message: ${header.responseMessage}") //
				.throwException(new Exception()) //
		;

		// checkLoggedIn
		from("vm:checkLoggedIn?timeout=20000") //
				.setHeader(Exchange.HTTP_METHOD, constant("GET")) //
				.setHeader("COOKIE", simple("JSESSIONID=${body}; path=/OpenClinica")) //
				.to("http4:{{dbprop:oc.url.checkLoggedIn}}") //
				.convertBodyTo(String.class, "UTF-8") //
				.choice() //
				.when(body().contains("loginBox")) //
				.log(LoggingLevel.DEBUG, logger, constant("### not logged in").toString()) //
				.setBody(constant(false)) //
				.otherwise()//
				.log(LoggingLevel.DEBUG, logger, constant("### logged in").toString()) //
				.setBody(constant(true)) //
				.end() //
		;

		// create or modify
		from("vm:createPatient?timeout=20000")//
				.to("vm://dispatcher.getIdFromId") //
				.setHeader("dispatcherDTO", body()) //
				.setHeader("psn", simple("body.getDTOByString('" + DispatcherDto.DtoType.SEQUENCE_PSN + "').getReturnValue()", String.class)) //
				.choice() //
				.when(header("psn").isNull()) //
				.throwException(new Exception("Could not generate PSN")) //
				.otherwise() //
				.setHeader("birthdate", simple("body.extData.get('birthdate')", String.class)) //
				.setHeader("siteId", simple("body.extData.get('site')", String.class)) //
				.setHeader("gender", simple("body.extData.get('gender')", String.class)) //
				.to("direct:setCommonHeader") //
				.to("freemarker:soap_templates/isStudySubject.xml") //
				.convertBodyTo(String.class, "UTF-8") //
				.setHeader(Exchange.HTTP_METHOD, simple("POST")) //
				.setHeader(Exchange.CONTENT_TYPE, constant("text/xml")) //
				.to("http4:{{dbprop:oc.url.studySubjectService}}") //
				.setHeader("responseResult", xpath("//*[local-name()='result']/text()")) //
				.log(LoggingLevel.TRACE, logger, simple("isStudySubject ? ${headers.responseResult}").toString()) //
				.choice() //
				.when(header("responseResult").isEqualTo("Fail")) //
				.log(LoggingLevel.DEBUG, logger, constant("### could not find subject with id '${header.psn}' in site '${header.siteId}', creating one").toString()) //
				.to("freemarker:soap_templates/createPatient.xml") //
				.convertBodyTo(String.class, "UTF-8") //
				.setHeader(Exchange.HTTP_METHOD, simple("POST")) //
				.setHeader(Exchange.CONTENT_TYPE, constant("text/xml")) //
				.to("http4:{{dbprop:oc.url.studySubjectService}}") //
				.to("direct:checkServiceResponse") //
				.to("freemarker:soap_templates/registerEvent.xml") //
				.convertBodyTo(String.class, "UTF-8") //
				.setHeader(Exchange.HTTP_METHOD, simple("POST")) //
				.setHeader(Exchange.CONTENT_TYPE, constant("text/xml")) //
				.to("http4:{{dbprop:oc.url.registerEvent}}") //
				.to("direct:checkServiceResponse") //
				.end() //
				.setBody(header("dispatcherDTO")) //
		;

		// Requests the site list with the common credentials, throws through checkServiceResponse
		// on a fault, and ends with a List of SiteModel as body via parseSites.
		from("vm:getSites?timeout=20000")//
				.to("direct:setCommonHeader") //
				.to("freemarker:soap_templates/getSitesList.xml") //
				.convertBodyTo(String.class, "UTF-8") //
				.setHeader(Exchange.HTTP_METHOD, simple("POST")) //
				.setHeader(Exchange.CONTENT_TYPE, constant("text/xml")) //
				.to("http4:{{dbprop:oc.url.getSites}}") //
				.to("direct:checkServiceResponse") //
				.to("direct:parseSites") //
		;

		// Narrows the response to the study element whose identifier equals studienId, then splits
		// its site elements. The three setHeader steps run per piece inside the split, so the
		// aggregator sees each site's id, oid and name as headers.
		from("direct:parseSites") //
				.setBody(xpath("//*[local-name()='study'][*[local-name()='identifier']='" + this.studienId + "']")) //
				.split(body().tokenizeXML("site", ""), new AggregationStrategy() {
					@Override
					public Exchange aggregate(Exchange oldExchange, Exchange newExchange) {
						// The first piece starts the list in its own exchange and later pieces
						// append to that same list, so sites A then B yield [A, B] as the split's
						// result body.
						if (oldExchange == null) {
							Message msg = newExchange.getIn();
							SiteModel site = new SiteModel(msg.getHeader("id").toString(), msg.getHeader("name").toString(), msg.getHeader("oid").toString());
							logger.debug(site.toString());
							newExchange.getIn().setBody(new ArrayList<SiteModel>());
							((ArrayList<SiteModel>) newExchange.getIn().getBody()).add(site);
							return newExchange;
						} else {
							Message msg = newExchange.getIn();
							SiteModel site = new SiteModel(msg.getHeader("id").toString(), msg.getHeader("name").toString(), msg.getHeader("oid").toString());
							((ArrayList<SiteModel>) oldExchange.getIn().getBody()).add(site);
							logger.debug(site.toString());
							return oldExchange;
						}

					}
				}) //
				.setHeader("id", xpath("//*[local-name()='identifier']/text()").stringResult()) //
				.setHeader("oid", xpath("//*[local-name()='oid']/text()").stringResult()) //
				.setHeader("name", xpath("//*[local-name()='name']/text()").stringResult()) //
		;

		// The body must be an OpenClinicaLoginModel. The resolved dbprop values are prefixed with
		// http:, so the stored settings must form a full URL once that scheme is added.
		from("vm:logIn?timeout=20000")//
				.setHeader("loginUrl", simple("http:{{dbprop:oc.url.logIn}}")) //
				.setHeader("logoutUrl", simple("http:{{dbprop:oc.url.logOut}}")) //
				.process(new Processor() {

					@Override
					public void process(Exchange exchange) throws Exception {
						Message in = exchange.getIn();
						OpenClinicaLoginModel model = (OpenClinicaLoginModel) in.getBody();

						// A fresh cookie store per call collects the cookies the login sets; they
						// are copied into the model below before the client is closed in the outer
						// finally.
						BasicCookieStore store = new BasicCookieStore();
						CloseableHttpClient httpclient = HttpClients.custom().setDefaultCookieStore(store).build();
						try {
							HttpPost httpPost = new HttpPost(in.getHeader("loginUrl").toString());
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("j_username", model.getUsername()));
							nvps.add(new BasicNameValuePair("j_password", model.getPassword()));
							nvps.add(new BasicNameValuePair("submit", "Login"));
							httpPost.setEntity(new UrlEncodedFormEntity(nvps));

							// Execute POST request to login
							CloseableHttpResponse response = httpclient.execute(httpPost);
							try {
								// Success is a 302 redirect whose Location does not contain error.
								// Any other status, or a redirect to an error page, marks the
								// model logged out and skips the site lookup.
								if (response.getStatusLine().getStatusCode() == 302
										&& !response.getHeaders("Location")[0].getValue().contains("error")) {
									// Store cookies from the login response
									for (Cookie cookie : store.getCookies()) {
										javax.servlet.http.Cookie servletCookie = new javax.servlet.http.Cookie(cookie.getName(), cookie.getValue());
										servletCookie.setPath(cookie.getPath());
										if (cookie.getExpiryDate() != null) {
											// Remaining lifetime in whole seconds: an expiry
											// 90,500 ms after now gives 90. Cookies without an
											// expiry keep the servlet default of -1, a session
											// cookie.
											servletCookie.setMaxAge((int) ((cookie.getExpiryDate().getTime() - new Date().getTime()) / 1000));
										}
										model.getCookies().add(servletCookie);
										logger.debug("stored cookie '{}' with path '{}'", servletCookie.getName(), servletCookie.getPath());
									}
									model.setLoggedIn(true);

									// follow the redirect to read the site of the logged in user
									HttpGet httpGet = new HttpGet(response.getHeaders("Location")[0].getValue().split(";")[0]);
									logger.debug("Location of response: {}", response.getHeaders("Location")[0].getValue().split(";")[0]);
									// Only the part of Location before the first semicolon is
									// requested, and through the same client, so the cookies just
									// stored are sent with it.
									CloseableHttpResponse responseGet = httpclient.execute(httpGet);
									try {
										if (responseGet.getStatusLine().getStatusCode() == 200) {
											// Only a 200 answer is parsed; otherwise the model
											// stays logged in with its site unchanged.
											model.setSite(parseLoginResponseForSite(EntityUtils.toString(responseGet.getEntity())));
										} else {
											logger.warn("response after login was {}", responseGet.getStatusLine().getStatusCode());
										}
									} finally {
										responseGet.close();
									}
								} else {
									model.setLoggedIn(false);
								}
							} finally {
								response.close();
							}
							// The same model instance, now carrying cookies, login flag and site,
							// becomes the route's reply body.
							in.setBody(model);
						} finally {
							httpclient.close();
						}
					}

					// site name is shown in brackets inside the StudyInfo element; null for the default study
					private String parseLoginResponseForSite(String input) {
						try {
							Document document = Jsoup.parse(input);
							Element studyElement = document.getElementById("StudyInfo");
							String content = studyElement.text();
							logger.debug("content of studyInfo\n {}", content);
							// Takes the text between the first opening and the first closing
							// bracket, e.g. Study X (Site A) gives Site A. A missing StudyInfo
							// element or bracket throws and lands in the catch, which returns
							// null.
							String site = content.substring(content.indexOf("(") + 1, content.indexOf(")"));
							logger.debug("parsed site: {}", site);
							if (site == null || propResolver.getProperty("nvr.properties", "oc.study.default.id").toString().equalsIgnoreCase(site.trim())) {
								return null;
							}
							return site.trim();
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
							return null;
						}
					}
				}) //
				.log(simple("LoggedIn ? ${in.body.isLoggedIn}").toString()) //
		;
	}

}

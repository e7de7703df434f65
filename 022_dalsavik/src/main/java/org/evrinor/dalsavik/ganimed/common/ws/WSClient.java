/*
 * Holds the endpoint and credential settings for a web service client and builds the service
 * address and WSDL location from them, while subclasses implement init() to create the actual
 * service. The constructor gives every string field a non-null default and the port zero.
 * getAddress, getWSDLLocation and toString read the fields at call time, so host, port, root
 * context and service name must be set before those results are used.
 */
package org.evrinor.dalsavik.ganimed.common.ws;

/**
 * web service client stub
 *
 */
public abstract class WSClient 
{
	protected String serviceProtocol;
	protected String serviceHost;
	protected long servicePort;
	protected String rootContext;
	protected String qualifiedServiceName;
	protected String namespaceURI;
	protected String userName;
	protected String password;
	protected String securityConfig;
	protected String securityName;

	/**
	 * Creates a new instance of WSClient
	 */
	public WSClient() 
	{
		serviceProtocol = "http";
		serviceHost = "";
		// The port is a long and is concatenated as a decimal number, so 0 appears literally in
		// the address until a setter changes it.
		servicePort = 0L;
		rootContext = "";
		qualifiedServiceName = "";
		namespaceURI = "";
		userName = "";
		password = "";
		securityConfig = "";
		securityName = "";
	}
	
	/**
	 * create the web service
	 * @throws WebServiceClientException
	 */
	public abstract void init() throws WebServiceClientException;

	public String getServiceHost() {
		return serviceHost;
	}

	public void setServiceHost(String serviceHost) {
		this.serviceHost = serviceHost;
	}

	public long getServicePort() {
		return servicePort;
	}

	public void setServicePort(long servicePort) {
		this.servicePort = servicePort;
	}

	public String getRootContext() {
		return rootContext;
	}

	public void setRootContext(String rootContext) {
		this.rootContext = rootContext;
	}

	public String getQualifiedServiceName() {
		return qualifiedServiceName;
	}

	public void setQualifiedServiceName(String qualifiedServiceName) {
		this.qualifiedServiceName = qualifiedServiceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecurityConfig() {
		return securityConfig;
	}

	public void setSecurityConfig(String securityConfig) {
		this.securityConfig = securityConfig;
	}

	public String getSecurityName() {
		return securityName;
	}

	public void setSecurityName(String securityName) {
		this.securityName = securityName;
	}

	public String getServiceProtocol() 
	{
		return serviceProtocol;
	}

	public void setServiceProtocol(String serviceProtocol) 
	{
		this.serviceProtocol = serviceProtocol;
	}
	/**
	 * get the WS-DL location for this webservice
	 * @return
	 */

	public String getWSDLLocation()
	{
		return getAddress() + "?wsdl";
	}

	/**
	 * get the full address for this webservice
	 * @return
	 */
	public String getAddress()
	{
		return serviceProtocol + "://" + serviceHost + ":" + servicePort + "/" + rootContext + "/" + qualifiedServiceName;
	}

	public String getNamespaceURI() 
	{
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) 
	{
		this.namespaceURI = namespaceURI;
	}

	@Override
	public String toString()
	{
		// Lists each setting on its own line, including the computed address and WSDL location,
		// but leaves out the password field.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Webservice Endpoint Protocol: " + serviceProtocol + "\n");
		buffer.append("Webservice Endpoint Address: " + serviceHost + "\n");
		buffer.append("Webservice Endpoint Port: " + servicePort + "\n");
		buffer.append("Webservice Root Context: " + rootContext + "\n");
		buffer.append("Webservice WS-Address: "+ getAddress() + "\n");
		buffer.append("Webservice WSLD-Location: " + getWSDLLocation() + "\n");
		buffer.append("Webservice Namespace URI: " + namespaceURI + "\n");
		buffer.append("Webservice Qualified Service Name: " + qualifiedServiceName + "\n");
		buffer.append("Webservice Security: " + securityConfig + "\n");
		buffer.append("Webservice Security Name: " + securityName + "\n");
		buffer.append("Service\tUsername: " + userName + "\n");
		
		return buffer.toString();
	}
}

/*
 * Looks up objects by JNDI name in one of three ways: with the default initial context, with
 * caller-supplied environment properties, or with a principal and credentials placed into that
 * environment. Each lookup opens its own context and closes it in a finally block, even when the
 * lookup throws. Each call for a policy version converter returns a new Maven-syntax instance.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.Hashtable;

import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.dalsavik.ttp.dispatcher.common.util.IPolicyVersionConverter;
import org.dalsavik.ttp.dispatcher.common.util.MavenSyntaxPolicyVersionConverter;

@Local(IServiceManager.class)
@Singleton
public class ServiceManager implements IServiceManager {

	public Object lookupJNDI(String jndiName, String principal,
			String credentials) throws Exception {

		Hashtable<String, Object> env = new Hashtable<String, Object>();
		// Hashtable rejects null values, so a null principal or null credentials throws
		// NullPointerException here.
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, credentials);

		return lookupJNDI(jndiName, env);
	}

	public Object lookupJNDI(String jndiName, Hashtable<String, Object> properties)
			throws Exception {
		Object bean = null;
		Context c = new InitialContext(properties);
		try {
			bean = c.lookup(jndiName);
		} finally {
			c.close();
		}

		return bean;
	}

	public Object lookupJNDI(String jndiName)
			throws Exception {
		Object bean = null;
		Context c = new InitialContext();
		try {
			bean = c.lookup(jndiName);
		} finally {
			c.close();
		}

		return bean;
	}
	
	@Override
	public IPolicyVersionConverter getPolicyVersionConverter() {
		return new MavenSyntaxPolicyVersionConverter();
	}

}

/*
 * Builds a role from the properties bundle named permissions. The actor's entry names one role,
 * that role's entry lists objects, and each object's entry lists permissions; each
 * permission/object pair becomes a BasicPermission on the role. A call returns at most one role,
 * and an empty identifier array gives an empty list.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.commons.perMissionControl.BasicPermission;
import org.dalsavik.commons.perMissionControl.Role;
import org.dalsavik.commons.perMissionControl.persistence.IPermissionReadRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class PermissionReadRepository implements IPermissionReadRepository {

	private final String propertyFile = "permissions";
	private ResourceBundle bundle;

	private String role = "role";
	private String actor = "actor";
	private String object = "objects";
	private String perm = "permissions";

	Logger logger = LoggerFactory.getLogger(getClass());

	public PermissionReadRepository() {

		bundle = ResourceBundle.getBundle(propertyFile);

	}

	public List<Role> getRoles(Object[] identifier) {

		List<Role> roles = new ArrayList<Role>();

		if (identifier.length != 0) {

			String role;
			try {
				// Example: identifier "u1" reads actor.u1.role. If that value is "admin", objects
				// come from role.admin.objects; for "a,b" the permissions are read from
				// objects.a.permissions and objects.b.permissions.
				role = bundle.getString(actor + "." + identifier[0] + "."
						+ this.role);
			} catch (MissingResourceException e) {
				logger.error(e.getMessage(), e);
				role = null;
			}

			if (!StringUtils.isEmpty(role)) {
				Role roleObject = new Role(role);

				// Unlike the actor lookup, a missing role or object key is not caught, so
				// MissingResourceException reaches the caller.
				String objects = bundle.getString(this.role + "." + role + "."
						+ object);

				if (!StringUtils.isEmpty(objects)) {

					for (String s : objects.split(",")) {

						String permissions = bundle.getString(object + "." + s
								+ "." + perm);

						if (!StringUtils.isEmpty(permissions)) {

							for (String p : permissions.split(",")) {
								roleObject.addBasicPermission(
										new BasicPermission(p, s));

							}
						}
					}

				}
				roles.add(roleObject);
			}
		}

		return roles;
	}
}

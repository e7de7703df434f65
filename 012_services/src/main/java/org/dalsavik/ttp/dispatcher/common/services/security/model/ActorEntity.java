/*
 * JPA entity for a security actor, keyed by a unique name. Its permissions are stored as an
 * embedded collection in security_actor_permission, one row per role, action and object.
 * getPMCRoles turns these flat rows into permission-control Role objects, grouping rows that share
 * a role name.
 */
package org.dalsavik.ttp.dispatcher.common.services.security.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.dalsavik.commons.perMissionControl.BasicPermission;
import org.dalsavik.commons.perMissionControl.Role;

/**
 * An actor of persistence unit "dispatcher" with the permissions of its roles, one row per role,
 * action and object (read by JpaPermissionReadRepository).
 */
@Entity(name = "ActorEntity")
@Table(name = "security_actor")
public class ActorEntity implements Serializable {

	private static final long serialVersionUID = -1853317286011522396L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "name", nullable = false, unique = true)
	private String name;

	/**
	 * Rows have no id of their own and are linked to the actor by actor_id. Eager fetch lets
	 * getPMCRoles run after the loading entity manager is closed.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "security_actor_permission", joinColumns = @JoinColumn(name = "actor_id"))
	private List<Permission> permissions = new ArrayList<Permission>();

	/** One permission of one role. */
	@Embeddable
	public static class Permission implements Serializable {

		private static final long serialVersionUID = 2232129867443425766L;
		/**
		 * These fields have no getters; getPMCRoles in the enclosing class reads them directly.
		 */
		@Column(name = "role_name")
		private String role;
		@Column(name = "action_name")
		private String action;
		@Column(name = "object_name")
		private String object;

		public Permission() {
		}

		public Permission(String role, String action, String object) {
			this.role = role;
			this.action = action;
			this.object = object;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Permission> getPermissions() {
		return permissions;
	}

	/** The permissions grouped into permission-control roles, in the order the roles appear. */
	public List<Role> getPMCRoles() {
		// LinkedHashMap keeps roles in order of first appearance. Example: rows (admin, create,
		// session), (user, read, event), (admin, delete, session) give admin with two permissions,
		// then user with one.
		Map<String, Role> roles = new LinkedHashMap<String, Role>();
		for (Permission p : permissions) {
			// computeIfAbsent creates the Role from the role name on the first row with that name,
			// and later rows add to the same Role.
			roles.computeIfAbsent(p.role, Role::new).addBasicPermission(new BasicPermission(p.action, p.object));
		}
		// Copies the values into a new list, so changing the returned list does not touch the map.
		return new ArrayList<Role>(roles.values());
	}
}

/*
 * Hibernate MySQL InnoDB dialect whose generated tables also get utf8 as their default charset.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db;

import org.hibernate.dialect.MySQL5InnoDBDialect;

public class UTF8Mysql5InnoDBDialect extends MySQL5InnoDBDialect {
	@Override
	public String getTableTypeString() {
		// The leading space keeps this apart from the closing parenthesis of the table definition.
		return " ENGINE=InnoDB DEFAULT CHARSET=utf8";
	}
}

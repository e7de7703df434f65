/*
 * Hibernate MySQL InnoDB dialect whose generated table DDL also sets the default character set to
 * utf8.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist;

import org.hibernate.dialect.MySQL5InnoDBDialect;

public class UTF8Mysql5InnoDBDialect extends MySQL5InnoDBDialect {
	
	public UTF8Mysql5InnoDBDialect() {
		super();
	}

	@Override
	public String getTableTypeString() {
		return " ENGINE=InnoDB DEFAULT CHARSET=utf8";
	}
}

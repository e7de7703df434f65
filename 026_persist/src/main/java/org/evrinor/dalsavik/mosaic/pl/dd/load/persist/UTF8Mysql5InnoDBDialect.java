package org.evrinor.dalsavik.mosaic.pl.dd.load.persist;

import org.hibernate.dialect.MySQL5InnoDBDialect;

/**
 * {@link MySQL5InnoDBDialect} using UTF8 encoding instead of default type.
 * 
 */
public class UTF8Mysql5InnoDBDialect extends MySQL5InnoDBDialect
{

	/**
	 * This string is appended to each generated CREATE TABLE, so new tables get InnoDB with utf8
	 * as the default charset.
	 */
	@Override
	public String getTableTypeString()
	{
		return " ENGINE=InnoDB DEFAULT CHARSET=utf8";
	}

}

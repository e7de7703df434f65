package org.evrinor.dalsavik.mosaic.pl.dd.load.persist;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.hibernate.dialect.MySQL5InnoDBDialect;
import org.hibernate.engine.jdbc.env.spi.IdentifierCaseStrategy;
import org.hibernate.engine.jdbc.env.spi.IdentifierHelper;
import org.hibernate.engine.jdbc.env.spi.IdentifierHelperBuilder;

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

	/**
	 * The MariaDB driver reports no identifier case on a case-sensitive server, so Hibernate would
	 * look for existing tables in upper case and "update" would create them again: names stay as written.
	 */
	@Override
	public IdentifierHelper buildIdentifierHelper(IdentifierHelperBuilder builder, DatabaseMetaData dbMetaData) throws SQLException
	{
		builder.setUnquotedCaseStrategy(IdentifierCaseStrategy.MIXED);
		builder.setQuotedCaseStrategy(IdentifierCaseStrategy.MIXED);
		return super.buildIdentifierHelper(builder, dbMetaData);
	}

}

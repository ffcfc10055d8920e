package com.sap.db.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the SAP HANA system and its JDBC driver, which can't be had here. It takes
 * jdbc:sap://host:port?... URLs and hands on to an in-memory H2 database, created on first use from
 * the SQL script named by the system property hana.standin.sql (default: hana-standin.sql on the
 * classpath). Connections authenticate with the caller's user and password, as HANA's would.
 * Against a real HANA system, SAP's driver jar takes this class's place on the classpath.
 */
public class Driver extends org.h2.Driver {

	private static final String DATABASE = "jdbc:h2:mem:hana;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1";
	private static boolean created = false;

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sap://");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		createDatabase();
		return super.connect(DATABASE, info);
	}

	private static synchronized void createDatabase() throws SQLException {
		if (created) {
			return;
		}
		Properties admin = new Properties();
		admin.setProperty("user", "STANDIN");
		admin.setProperty("password", UUID.randomUUID().toString());
		try (Connection conn = new org.h2.Driver().connect(DATABASE, admin); Statement st = conn.createStatement()) {
			st.execute("RUNSCRIPT FROM '" + System.getProperty("hana.standin.sql", "classpath:hana-standin.sql") + "'");
		}
		created = true;
	}
}

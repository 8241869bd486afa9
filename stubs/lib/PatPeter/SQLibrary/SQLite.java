// Stand-in for SQLibrary's SQLite: the database file <folder>/<name>.db through sqlite-jdbc.
// A failing statement is logged with the prefix, not thrown.
package lib.PatPeter.SQLibrary;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * open() must precede checkTable and query, which use its connection; checkTable is true when
 * metadata lists the table, false on error.
 */
public class SQLite {
	private final Logger logger;
	private final String prefix;
	private final File file;
	private Connection connection;

	public SQLite(Logger logger, String prefix, String name, String folder) {
		this.logger = logger;
		this.prefix = prefix;
		this.file = new File(folder, name + ".db");
	}

	public void open() throws SQLException {
		connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			fail(e);
		}
	}

	public boolean checkTable(String table) {
		try (ResultSet tables = connection.getMetaData().getTables(null, null, table, null)) {
			return tables.next();
		} catch (SQLException e) {
			fail(e);
			return false;
		}
	}

	public void query(String sql) {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			fail(e);
		}
	}

	private void fail(SQLException e) {
		logger.warning("[" + prefix + "] " + e.getMessage());
	}
}

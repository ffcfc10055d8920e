/*
 * Wraps one JDBC connection to a HANA server, built from host, port, user, password and a timeout
 * in seconds. connect() loads the driver, opens the connection with the timeout in the URL and
 * checks it with a one-row query, returning null on any failure. executeQuery and disconnect work
 * on that same stored connection. A null connection field means not connected, and each method
 * checks or resets it.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class HanaConnection{
	
	private String serverName;
	private String portNumber;
	private String userName;
	private String password;
	/**
	 * Set by connect(); cleared by disconnect() or by a failed connect().
	 */
	private Connection connection;
	private int timeoutSeconds = HanaConstants.DEFAULT_TIMEOUT;
	
	public HanaConnection(String serverName, String portNumber,String userName, String password){
		this.serverName = serverName;
		this.portNumber = portNumber;
		this.userName = userName;
		this.password = password;
		this.connection = null;
	}
	
	public HanaConnection(String serverName, String portNumber,String userName, String password, int timeout){
		this.serverName = serverName;
		this.portNumber = portNumber;
		this.userName = userName;
		this.password = password;
		this.connection = null;
		// Zero is accepted; only negative values, such as the -1 the collectors pass when no
		// timeout is configured, keep the default.
		if(timeout >=0){
			timeoutSeconds = timeout;
		}else{
			Logger.warn(LogCategory.HANA,"Invalid connection time found so using default timeout as [%d] seconds", new Object[]{HanaConstants.DEFAULT_TIMEOUT});
		}
	}
	
	public String getServerName(){
		return serverName;
	}
	
	public String getPortNumber(){
		return portNumber;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public Connection getConnection(){
		return connection;
	}
	
	public Connection connect(){
		try {
			//Registering HANA JDBC Driver class
			String connUrlFormat = "jdbc:sap://%s:%s?communicationtimeout=%d";
			// The URL value is in milliseconds, so the default 30 seconds becomes
			// communicationtimeout=30000.
			String connUrl = String.format(connUrlFormat, serverName, portNumber,timeoutSeconds * 1000);
			Class.forName(HanaConstants.DRIVER_CLASS);
			//establish a connection with HANA system
			connection = DriverManager.getConnection(connUrl, userName,password);
			//Checking whether connection is authenticated or not
			if(!executeQuery(HanaConstants.TOP_ONE_QUERY)){
				// A failed check closes the connection and nulls the field, so the return below
				// yields null instead of an unusable connection.
				disconnect();			
			}
			return connection;
		}
		catch(ClassNotFoundException e){
			Logger.trace(e, LogCategory.HANA,"JDBC jar not found, exception message: [%s]", new Object[]{e.getMessage()});
		}
		catch (SQLException e) {
			Logger.trace(e, LogCategory.HANA,"Failed to communicate with Hana system, with server name: [%s], Port number: [%s]", new Object[]{serverName, portNumber});
		}
		// Reached only after an exception; nulling the field drops any earlier connection so the
		// caller sees the failure.
		connection = null;
		return connection;
	}
	
	//Functionality to execute the Query
	public boolean executeQuery(String query){
		// Returns true only when the statement ran without SQLException; results are discarded, so
		// this serves as a check. Without a connection it returns false.
		if(connection == null)
			return false;
		try {
			Statement st = connection.createStatement();
			st.execute(query);
			st.close();
			return true;
		} catch (SQLException e) {
			Logger.trace(e, LogCategory.HANA,"%s : Query execution failed", new Object[]{query});
		}
		return false;
	}
	
	//Functionality to close the connection
	public boolean disconnect(){
		// Returns false only when close() throws; the field is nulled either way, and with no
		// connection it reports success.
		if(connection!=null){
			try {
				connection.close();
				Logger.info(LogCategory.HANA,"connection closed successfully", new Object[0]);
				connection = null;
			} catch (SQLException e) {
				Logger.trace(e, LogCategory.HANA,"Failed to close Hana connection", new Object[0]);
				connection = null;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Standalone check that connects with a fixed URL and credentials, runs a version query and
	 * prints progress without using any instance field.
	 */
	public static void main(String[] args){
		try {
			System.out.println("Operation start");
			//Registering HANA JDBC Driver class
			Class.forName("com.sap.db.jdbc.Driver");
			//establish a connection with HANA system
			Connection conn =DriverManager.getConnection("jdbc:sap://hana-host.example:30015","SYSTEM","PASSWORD_PLACEHOLDER");
			Statement st = conn.createStatement();
			String query = "select left(cast(VALUE as varchar),7) as HanaVersion from \"M_SYSTEM_OVERVIEW\" where SECTION='System' and NAME='Version'";
			System.out.println("Executing statement");
			st.execute(query); 
			st.close();			
			conn.close();
			System.out.println("Finished successfully");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * Shared constants for the HANA collectors. They cover configuration keys read through
 * PerfConfigSource for server, port, user, password and connection timeout, and the JDBC driver
 * class loaded by HanaConnection. They also hold query-related key fragments and tokens, resource
 * type keys, identifier attribute names and performance counter names. As interface fields they
 * are all implicitly public, static and final.
 */
public interface HanaConstants{
	String DRIVER_CLASS = "com.sap.db.jdbc.Driver";
	String PORT_NUMBER = "PortNumber";
	String SERVER_NAME = "ServerName";
	String USER_NAME = "UserName";
	String PASSWORD = "Password";
	
	String CONF = "conf";
	String PROBE = "probe";
	String SITE_NAME = "SiteName";
	
	String SAPHANA = "SAPHANA";
	String HANA_VERSION_KEY = "HanaVersion";
	String CURRENT_TIMESTAMP = "currentTimestamp";
	
	String SNAPSHOT_ID_TOKEN = "__SNAPSHOT_ID__";
	
	String QUERY = ".query";
	String QUERY_COUNT_SUFFIX = ".queries.count";
	String TIMESTAMP_QUERY = "timestamp.query";
	String SIGNATURE_TOKENS_SUFFIX = ".query.type.signatureTokens.";
	String DEFAULT_PROPERTIES_FILE = "saphana_default.properties";
	String VERSION_QUERY = "version.query";
	String TYPE = ".type.";
	String SUPPORTED_VERSIONS_SUFFIX = ".supportedVersions.";
	
	/**
	 * HanaConnection.connect() runs this after connecting; if it fails, the connection is closed
	 * and connect() returns null.
	 */
	String TOP_ONE_QUERY = "SELECT TOP 1 * FROM M_SYSTEM_OVERVIEW";
	
	//Hana resource types, identifier attributes and performance counters
	String HANA_HOST = "hanaHost";
	String HANA_DATABASE = "hanaDatabase";
	String HANA_DISK = "hanaDisk";
	String HANA_SERVICE = "hanaService";
	
	/**
	 * The performance collector never turns host name, disk ID, snapshot ID or service name into
	 * samples. The configuration collector keeps host name only on the host resource.
	 */
	String HANA_HOST_NAME = "hanaHostName";
	String HANA_DB_NAME = "hanaDbName";
	String HANA_DISK_ID = "hanaDiskID";
	String HANA_SNAPSHOT_ID = "hanaSnapshotId";
	String HANA_SERVICE_NAME = "hanaServiceName";
	
	/**
	 * The performance collector creates all the totals here with delta enabled, while the four
	 * averages get only an interval setting.
	 */
	String HANA_TOTAL_WRITES = "hanaTotalWrites";
	String HANA_TOTAL_READS = "hanaTotalReads";
	String HANA_TOTAL_IO_TIME = "hanaTotalIOTime";
	String HANA_TOTAL_READ_TIME = "hanaTotalReadTime";
	String HANA_TOTAL_WRITE_TIME = "hanaTotalWriteTime";
	String HANA_TOTAL_READ_SIZE = "hanaTotalReadSize";
	String HANA_TOTAL_WRITE_SIZE = "hanaTotalWriteSize";
	String HANA_TOTAL_ACTIVE_READS = "hanaTotalActiveReads";
	String HANA_TOTAL_ACTIVE_WRITES = "hanaTotalActiveWrites";
	String HANA_AVG_READ_SIZE = "hanaAvgReadSize";
	String HANA_AVG_WRITE_SIZE = "hanaAvgWriteSize";
	String HANA_AVG_READ_TIME = "hanaAvgReadTime";
	String HANA_AVG_WRITE_TIME = "hanaAvgWriteTime";
	String HANA_SENT_MESSAGE_SIZE = "hanaSentMessageSize";
	String HANA_RECEIVED_MESSAGE_SIZE = "hanaReceivedMessageSize";
	String HANA_PROCESS_CPU_TIME = "hanaProcessCpuTime";
	String HANA_FINISHED_REQUEST_COUNT = "hanaFinishedRequestCount";
	String HANA_CACHE_INVALIDATE_COUNT = "hanaCacheInvalidateCount";
	String HANA_CACHE_HIT_COUNT = "hanaCacheHitCount";
	String HANA_CACHE_MISS_COUNT = "hanaCacheMissCount";
	 /**
	  * Both collectors read this with a default of -1, which HanaConnection replaces with
	  * DEFAULT_TIMEOUT.
	  */
	 String HANA_CONNECTION_TIMEOUT_KEY = "hana.connection.timeout";
	 /**
	  * Seconds; HanaConnection multiplies by 1000 for the URL.
	  */
	 int DEFAULT_TIMEOUT = 30;
}

/*
 * Collects HANA configuration data for one system. The constructor reads connection settings,
 * decrypts the password and wraps a HanaConnection in a CONF-mode HanaQueryCollector. Each
 * collect() opens the connection, reads the server time, runs the probe queries, and copies every
 * resource signature with its attributes and relations into the base collector. It then closes the
 * connection. The parsed server time is kept so formatTimestamp can label the output.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HanaConfigCollector extends BaseConfigCollector {

	private HanaQueryCollector session=null;
	/**
	 * Server time in epoch milliseconds from the last collect() that parsed it; stays -1 until
	 * then.
	 */
	private long serverTimestamp = -1;
	
	public HanaConfigCollector(PerfConfigSource p, ProbeConfig probeConfig) throws InstantiationException {
		super(p,probeConfig);
		String serverName = perfConfig.getPerfConfigVal(HanaConstants.SERVER_NAME, null);
		String portNumber = perfConfig.getPerfConfigVal(HanaConstants.PORT_NUMBER, null);	
		String userName = perfConfig.getPerfConfigVal(HanaConstants.USER_NAME, null);
		String password = null;
		// If decryption throws, password stays null and the emptiness check below rejects the
		// settings with InstantiationException.
		try{
			password = PasswordCipher.decrypt(perfConfig.getPerfConfigVal(HanaConstants.PASSWORD, ""));	
		}catch(Exception e){
			log(LogLevel.WARNING, "Error in decrypting the password", new Object[] {});
		}
		if(StringUtils.isEmpty(serverName) || StringUtils.isEmpty(portNumber) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(password) || p == null){
			throw new InstantiationException("Incomplete Hana information, failed to instantiate configuration collection class");
		}else{
			// A missing timeout key yields -1, which HanaConnection rejects in favour of its 30
			// second default.
			int connTimeout = p.getPerfConfigValInt(HanaConstants.HANA_CONNECTION_TIMEOUT_KEY, -1);
			HanaConnection conn = new HanaConnection(serverName, portNumber, userName, password, connTimeout);
			session = new HanaQueryCollector(HanaCollectorType.CONF, conn, p);
		}
	}
	
	@Override
	protected void collect() {
		log(LogLevel.DEBUG, "Collecting configuration data.", new Object[] {});
		if(session != null && session.openConnection()){
			try{
				// An empty server time ends collection early, but the finally block still closes
				// the connection.
				String serverTime = session.fetchServerTimestamp();
				log(LogLevel.INFO, "Server TimeStamp for configuration data: [%s]", new Object[]{serverTime});
				if(StringUtils.isEmpty(serverTime)) {
					log(LogLevel.WARNING,"Failed to retrieve Hana system time", new Object[0]);
					return ;
				}
				// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form; other text
				// throws IllegalArgumentException, which the Throwable handler logs as a failed
				// collection.
				serverTimestamp = Timestamp.valueOf(serverTime).getTime();
				if(session.collectProbeData()){
					// Nested as resource key, then signature, then attribute name to value.
					HashMap<String, HashMap<String, HashMap<String, String>>> data = session.getConfData();
					for(String resKey : data.keySet()){
						for(String sig: data.get(resKey).keySet()){							
							log(LogLevel.DEBUG, "Adding resource signature: [%s]",new Object[]{sig});
							// Registered even when every attribute of the signature is filtered
							// out below.
							addResourceSignature(sig);
							HashMap<String, String> nvPairs = data.get(resKey).get(sig);
							for(String attrName : nvPairs.keySet()){
								// the host name attribute is only kept on the host resource
								if(resKey.equalsIgnoreCase(HanaConstants.HANA_HOST) || !attrName.equalsIgnoreCase(HanaConstants.HANA_HOST_NAME)){
									log(LogLevel.INFO, "Adding configuration data. attribute: [%s], Value: [%s]",new Object[]{attrName,nvPairs.get(attrName)});
									addConfigAttribute(sig, attrName, nvPairs.get(attrName));
								}
							}
							List<String> relations = session.getRelationsForSignature(sig);							
							for(String relation : relations){
								log(LogLevel.INFO, "Adding the relation. Relation: [%s]", new Object[]{relation});
								addRelation(sig, relation);
							}
						}
					}
				}else{
					log(LogLevel.WARNING,"Failed to collect configuration data.",new Object[0]);
				}
			}catch (SQLException se){
				Logger.trace(se, LogCategory.HANA,"Exception raised", new Object[0]);
				log(LogLevel.ERROR,"Failed to collect configuration data", new Object[0]);
			}catch (Throwable e){
				Logger.trace(e, LogCategory.HANA,"Exception raised", new Object[0]);
				log(LogLevel.ERROR,"Failed to collect configuration data", new Object[0]);				
			}finally{
				session.closeConnection();
			}			
		}else{
			log(LogLevel.WARNING,"Failed to connect to Hana system, configuration data cannot be collected.",new Object[0]);
		}
	}
	
	protected String formatTimestamp(){
		// Formats in the local time zone; before any successful collect it formats -1, one
		// millisecond before the epoch.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(serverTimestamp);
	}
}

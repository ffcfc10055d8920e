/*
 * Collects HANA performance counters. The constructor validates settings, wraps a PERF-mode
 * HanaQueryCollector around a HanaConnection and registers the counters. loadHistory() runs the
 * queries with collectData(true), parses each value string into a timestamp and a number, and
 * feeds them through addSample into one series per signature and counter. historyLoaded links the
 * steps: export() runs only after a successful loadHistory(), and reset() clears state only then.
 * Each of collect() and loadHistory() opens the session connection and closes it in a finally
 * block.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HanaPerformanceCollector extends BasePerfCollector {

	private HanaQueryCollector session = null;
	/**
	 * Set only when loadHistory() completes its whole pass; gates export() and reset().
	 */
	private boolean historyLoaded = false;
	
	public HanaPerformanceCollector(PerfConfigSource p, ProbeConfig probeConfig,CollectorContext ac) throws InstantiationException {
		super(p,probeConfig,ac);
		String serverName = perfConfig.getPerfConfigVal(HanaConstants.SERVER_NAME,null);
		String portNumber = perfConfig.getPerfConfigVal(HanaConstants.PORT_NUMBER, null);	
		String userName = perfConfig.getPerfConfigVal(HanaConstants.USER_NAME, null);
		String password = null;
		try{
			password = PasswordCipher.decrypt(perfConfig.getPerfConfigVal(HanaConstants.PASSWORD, ""));	
		}catch(Exception e){
			log(LogLevel.WARNING, "Error in decrypting the password", new Object[] {});
		}
		if(StringUtils.isEmpty(serverName) || StringUtils.isEmpty(portNumber) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(password) || p == null){
			throw new InstantiationException("Incomplete Hana information, failed to instantiate performance collection class");
		}else{
			int connTimeout = p.getPerfConfigValInt(HanaConstants.HANA_CONNECTION_TIMEOUT_KEY, -1);
			HanaConnection conn = new HanaConnection(serverName, portNumber, userName, password, connTimeout);
			session = new HanaQueryCollector(HanaCollectorType.PERF, conn,p);
			// Runs only after the session is built, so every constructed collector has its
			// counters set up before any collection.
			initCounters();
		}
	}

	@Override
	protected void collect() {
		log(LogLevel.DEBUG,"Collecting performance data.",new Object[] {});
		if(session != null && session.openConnection()){
			try{				
				// In this class only loadHistory() turns session data into samples; this call just
				// runs the probe queries.
				if(!session.collectProbeData()){
					log(LogLevel.WARNING,"Failed to collect performance data.",new Object[0]);
				}
			}catch (SQLException se){
				Logger.trace(se, LogCategory.HANA,"Exception raised", new Object[0]);
				log(LogLevel.ERROR,"Failed to collect performance data", new Object[0]);
			}catch (Throwable e){
				Logger.trace(e, LogCategory.HANA,"Exception raised", new Object[0]);
				log(LogLevel.ERROR,"Failed to collect performance data", new Object[0]);				
			}finally{
				session.closeConnection();
			}			
		}else{
			log(LogLevel.WARNING,"Failed to connect to Hana system, performance data cannot be collected.",new Object[0]);
		}
	}

	@Override
	protected void loadHistory() {
		if(session != null && session.openConnection()){
			try{				
				// On failure historyLoaded stays false, so the following export() is skipped.
				if(!session.collectData(true)){
					log(LogLevel.WARNING,"Failed to collect performance data.",new Object[0]);
				}else{
					// Nested as resource key, signature, attribute name, then a list of raw value
					// strings.
					HashMap<String, HashMap<String, HashMap<String, List<String>>>> data = session.getPerfData();
					for(String resKey : data.keySet()){
						for(String sig : data.get(resKey).keySet()){
							for(String attr : data.get(resKey).get(sig).keySet()){
								for(String valTimeStamp : data.get(resKey).get(sig).get(attr)){
									// Per-value guard: a value that fails to parse is logged and
									// skipped, and the loops go on with the next one.
									try{
										// Identifier attributes hold names rather than numbers, so
										// they never become samples.
										if(!isIdentifierAttribute(attr)){
											long timeStamp;
											double value;
											// values come as "<server timestamp>_<value>" when the server time is known
											if(valTimeStamp.contains("_")){
												// Splits at the last underscore, so "T_42.5" gives
												// timestamp text T and value 42.5. T must be in
												// Timestamp.valueOf form, or the per-value catch
												// skips the entry.
												String timestamp = valTimeStamp.substring(0, valTimeStamp.lastIndexOf("_"));
												timeStamp = Timestamp.valueOf(timestamp).getTime();
												valTimeStamp = valTimeStamp.substring(valTimeStamp.lastIndexOf("_") + 1);
												log(LogLevel.DEBUG, "adding performance data, signature: [%s], attribute: [%s], time-stamp: [%d], value: [%s].", new Object[]{sig.trim(),attr.trim(),timeStamp,valTimeStamp});
												value = Double.valueOf(valTimeStamp);
												addSample(sig.trim(), attr.trim(), timeStamp, value);
											}else{
												// The interval is multiplied by 1000, so an interval
												// of 60 dates the sample 60000 ms before
												// collectionTime.
												timeStamp = collectionTime - (collectionInterval*1000);
												log(LogLevel.DEBUG, "no server time stamp found for this attribute, Using probe system's timestamp. signature: [%s], attribute: [%s], time-stamp: [%d], value: [%s].",
														new Object[]{sig.trim(),attr.trim(),timeStamp,valTimeStamp});
												value = Double.valueOf(valTimeStamp);
												addSample(sig.trim(), attr.trim(), timeStamp, value);
											}
										}
									}catch(Exception e){
										log(LogLevel.ERROR, "Exception occur while converting data in to mars format", new Object[]{});
										Logger.trace(e,LogCategory.HANA, "Exception raised for resource: [%s], signature: [%s], attribute: [%s], value: [%s]",
												new Object[]{resKey,sig.trim(),attr.trim(),valTimeStamp});
									}
								}
							}
						}
					}
					// Reached once the whole map is processed; individual bad values do not
					// prevent it.
					historyLoaded = true;
					log(LogLevel.INFO, "History data for performance counters retrieved successfully", new Object[0]);
				}
			}catch (SQLException se){
				Logger.trace(se, LogCategory.HANA,"Exception raised", new Object[0]);
				log(LogLevel.ERROR,"Failed to collect performance data", new Object[0]);
			}catch (Exception e){
				Logger.trace(e, LogCategory.HANA,"Exception raised, in pre export step", new Object[0]);
				log(LogLevel.ERROR,"Failed to convert performance data in to mars format", new Object[0]);				
			}finally{
				session.closeConnection();
			}			
		}else{
			log(LogLevel.WARNING,"Failed to connect to Hana system, history data for performance counters cannot be collected.",new Object[0]);
		}
	}

	@Override
	protected void export() {
		// Skipping here also means reset() does nothing this cycle, since it checks the same flag.
		if(historyLoaded){
			super.export();
		}
		else{
			log(LogLevel.INFO, "History data for performance counters couldnt get collected so skipping export operation", new Object[0]);
		}
	}

	@Override
	protected void reset() {
		// Clears the base state, the session's initial server time and its resource data together,
		// then lowers the flag so the next export waits for new history.
		if(historyLoaded){
			super.reset();
			session.resetInitialServerTimeStamp();
			session.clearResourceData();
			historyLoaded = false;
		}
	}
	
	/**
	 * Looks up the series by signature and counter. On first use it takes the registered counter
	 * or creates one, and starts the series from the session's initial server time. Always returns
	 * true.
	 */
	public boolean addSample(String signature, String counterAttr, long timestamp, double sample){		
		CounterSeries series = seriesMap.get(seriesKey(signature, counterAttr));
		if(series == null){
			PerfCounter counter = counters.get(counterAttr);
			if(counter == null){
				counter = createCounter(counterAttr);
			}
			series = new CounterSeries(session.getInitialServerTimeStamp(), signature, counter, this);
			seriesMap.put(seriesKey(signature, counterAttr), series);
		}	
		series.addSample(timestamp, sample);
		return true;
	}
	
	/**
	 * Counters are registered with deltas first, then the interval list is applied.
	 */
	private void initCounters(){
		registerCounters();
		configureIntervals();
	}
	
	private void registerCounters(){
		// Each listed counter is created with delta enabled; the four average counters are absent
		// from this list.
		String[] defcounters = {HanaConstants.HANA_TOTAL_WRITES, HanaConstants.HANA_TOTAL_READS, HanaConstants.HANA_TOTAL_IO_TIME, HanaConstants.HANA_TOTAL_READ_TIME,
				HanaConstants.HANA_TOTAL_WRITE_TIME, HanaConstants.HANA_TOTAL_READ_SIZE, HanaConstants.HANA_TOTAL_WRITE_SIZE, HanaConstants.HANA_TOTAL_ACTIVE_READS,
				HanaConstants.HANA_TOTAL_ACTIVE_WRITES, HanaConstants.HANA_SENT_MESSAGE_SIZE, HanaConstants.HANA_RECEIVED_MESSAGE_SIZE, HanaConstants.HANA_CACHE_HIT_COUNT, HanaConstants.HANA_CACHE_MISS_COUNT, HanaConstants.HANA_CACHE_INVALIDATE_COUNT,
				HanaConstants.HANA_FINISHED_REQUEST_COUNT, HanaConstants.HANA_PROCESS_CPU_TIME};
		for (String counter: defcounters) {
			createCounter(counter).enableDelta();
		}
	}
	
	private void configureIntervals(){
		// Holds the nine I/O totals and the four averages, but not the message, cache, request or
		// CPU counters; all get the same interval value.
		String[] intervalCounters = {HanaConstants.HANA_TOTAL_WRITES, HanaConstants.HANA_TOTAL_READS, HanaConstants.HANA_TOTAL_IO_TIME, HanaConstants.HANA_TOTAL_READ_TIME,
				HanaConstants.HANA_TOTAL_WRITE_TIME, HanaConstants.HANA_TOTAL_READ_SIZE, HanaConstants.HANA_TOTAL_WRITE_SIZE, HanaConstants.HANA_TOTAL_ACTIVE_READS,
				HanaConstants.HANA_TOTAL_ACTIVE_WRITES, HanaConstants.HANA_AVG_READ_SIZE, HanaConstants.HANA_AVG_WRITE_SIZE, HanaConstants.HANA_AVG_WRITE_TIME, HanaConstants.HANA_AVG_READ_TIME};
		for(String counter: intervalCounters){
			createCounter(counter).setInterval(300000);
		}
	}

	private boolean isIdentifierAttribute(String attr){
		// Null or empty names are not identifiers. Other names are trimmed and compared
		// case-insensitively with host name, disk ID, snapshot ID and service name.
		if(StringUtils.isEmpty(attr)) return false;
		if(attr.trim().equalsIgnoreCase(HanaConstants.HANA_HOST_NAME) || attr.trim().equalsIgnoreCase(HanaConstants.HANA_DISK_ID) || attr.trim().equalsIgnoreCase(HanaConstants.HANA_SNAPSHOT_ID) || attr.trim().equalsIgnoreCase(HanaConstants.HANA_SERVICE_NAME))
			return true;
		return false;
	}
	
	@Override
	protected int getSampleCount(CounterSeries series) {
		return series.getSampleCount();
	}
	
	@Override
	protected String formatTimestamp(){
		// Uses the session's initial server time, the same value each new series starts from in
		// addSample.
		return	new SimpleDateFormat("yyyyMMdd_HHmmss").format(session.getInitialServerTimeStamp());
	}
}

import com.cs.core.probe.conf.ProbeConfig;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the probe platform (the host that loads this plug-in): the base of performance
// collectors. It keeps the counters and sample series a collector hands it and prints them on export.
public abstract class BasePerfCollector {

	protected final PerfConfigSource perfConfig;
	protected final Map<String, CounterSeries> seriesMap = new LinkedHashMap<String, CounterSeries>();
	protected final Map<String, PerfCounter> counters = new LinkedHashMap<String, PerfCounter>();
	protected long collectionTime = System.currentTimeMillis();
	protected int collectionInterval;

	public BasePerfCollector(PerfConfigSource perfConfig, ProbeConfig probeConfig, CollectorContext context) {
		this.perfConfig = perfConfig;
		this.collectionInterval = context.getCollectionInterval();
	}

	protected abstract void collect();

	protected abstract int getSampleCount(CounterSeries series);

	protected abstract String formatTimestamp();

	protected void loadHistory() {
	}

	protected void log(LogLevel level, String format, Object[] args) {
		Logger.log(LogCategory.HANA, level, format, args);
	}

	protected String seriesKey(String signature, String counter) {
		return signature + "|" + counter;
	}

	protected PerfCounter createCounter(String name) {
		return counters.computeIfAbsent(name, PerfCounter::new);
	}

	protected void export() {
		System.out.println("Performance samples from " + formatTimestamp());
		for (CounterSeries series : seriesMap.values()) {
			System.out.println(series.signature + " " + series.counter + ": " + getSampleCount(series) + " sample(s)");
			for (Map.Entry<Long, Double> sample : series.samples) {
				System.out.println("  " + new Timestamp(sample.getKey()) + " " + sample.getValue());
			}
		}
	}

	// the next cycle starts with no series, at a new collection time
	protected void reset() {
		seriesMap.clear();
		collectionTime = System.currentTimeMillis();
	}
}

/*
 * Builds each probe's settings from probe() and changes one thing per test. It then asserts on the
 * maps the collectors fill: attributes and relations for configuration, and counters and seriesMap
 * for performance. Settings pass through PerfConfigSource, so a probe property overrides the
 * plug-in default of the same key. The performance tests depend on call order: collect gathers
 * current values, loadHistory adds history samples, and reset clears the series and takes a new
 * collectionTime.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

// The collectors as HanaProbeHost joins them, on the stand-in HANA system loaded with hana-test.sql.
public class HanaCollectorsTest {

	/**
	 * Signature of the single disk resource; tests look up its attributes and its total-reads
	 * series by this key.
	 */
	private static final String DISK = "hanaDisk#localhost_hana01_1";

	private static Properties probe() {
		Properties probe = new Properties();
		probe.setProperty(HanaConstants.SERVER_NAME, "localhost");
		probe.setProperty(HanaConstants.PORT_NUMBER, "30015");
		probe.setProperty(HanaConstants.USER_NAME, "SYSTEM");
		// Kept in the encrypted form the collectors expect; a value that can't be decrypted makes
		// both collector constructors throw.
		probe.setProperty(HanaConstants.PASSWORD, "UEFTI5iYMwHvHFhJQ0FBQ7jREQL="); // PASSWORD_PLACEHOLDER
		return probe;
	}

	/**
	 * Runs one configuration cycle without export, so a test can read the collector's attributes
	 * and relations directly.
	 */
	private static HanaConfigCollector collectConfiguration(Properties probe) throws Exception {
		HanaConfigCollector collector = new HanaConfigCollector(new PerfConfigSource(probe), new ProbeConfig());
		collector.collect();
		return collector;
	}

	@Test
	public void incompleteSettingsFailBothCollectors() throws Exception {
		Properties noServer = probe();
		noServer.remove(HanaConstants.SERVER_NAME);
		Properties undecryptablePassword = probe();
		undecryptablePassword.setProperty(HanaConstants.PASSWORD, "not Base64!");
		// Each copy breaks one required setting, and both constructors must reject it with
		// InstantiationException.
		for (Properties settings : List.of(noServer, undecryptablePassword)) {
			PerfConfigSource source = new PerfConfigSource(settings);
			assertThrows(InstantiationException.class, () -> new HanaConfigCollector(source, new ProbeConfig()));
			assertThrows(InstantiationException.class, () -> new HanaPerformanceCollector(source, new ProbeConfig(), new CollectorContext(300)));
		}
	}

	@Test
	public void configurationHoldsEachResourceWithItsRelations() throws Exception {
		HanaConfigCollector collector = collectConfiguration(probe());
		// Set equality ignores order, so this checks for exactly these four resources and no
		// others.
		assertEquals(Set.of("hanaHost#localhost_hana01", "hanaDatabase#localhost_hana01_HDB", DISK, "hanaService#localhost_hana01_indexserver"),
				collector.attributes.keySet());
		assertEquals("hana01", collector.attributes.get("hanaHost#localhost_hana01").get(HanaConstants.HANA_HOST_NAME));
		// Map.equals compares entries only, so the collector's insertion-ordered map matches this
		// Map.of. Every attribute arrives as a string, the size included.
		assertEquals(Map.of("hanaDiskID", "1", "hanaDiskPath", "/hana/data/", "hanaUsageType", "DATA", "hanaFileSystemType", "xfs", "hanaTotalSize", "1000"),
				collector.attributes.get(DISK));
		// The host was added with no relations, so its list is present but empty rather than null.
		assertEquals(List.of(), collector.relations.get("hanaHost#localhost_hana01"));
		assertEquals(List.of("hanaHost#localhost_hana01"), collector.relations.get(DISK));
		assertEquals(List.of("hanaHost#localhost_hana01"), collector.relations.get("hanaService#localhost_hana01_indexserver"));
	}

	@Test
	public void queryIsNotRunForAnotherVersion() throws Exception {
		Properties probe = probe();
		// This version list is expected not to match the test system's version, so configuration
		// query 4 is skipped. The disk still appears, but the service that query would add does
		// not.
		probe.setProperty("conf.query.supportedVersions.4", "1.00.12,2.00.05");
		Set<String> signatures = collectConfiguration(probe).attributes.keySet();
		assertTrue(signatures.contains(DISK));
		assertFalse(signatures.contains("hanaService#localhost_hana01_indexserver"));
	}

	@Test
	public void performanceCycleSamplesCurrentValuesAndNewHistory() throws Exception {
		HanaPerformanceCollector collector = new HanaPerformanceCollector(new PerfConfigSource(probe()), new ProbeConfig(), new CollectorContext(300));
		PerfCounter totalReads = collector.counters.get(HanaConstants.HANA_TOTAL_READS);
		assertTrue(totalReads.delta);
		// CollectorContext takes seconds and the counter holds milliseconds: 300 s becomes 300 ×
		// 1000 = 300000 ms.
		assertEquals(300000, totalReads.interval);

		collector.collect();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what export prints, and restored in finally so a
		// failing export cannot leave later tests writing into this buffer.
		System.setOut(new PrintStream(printed));
		try {
			collector.export();
		} finally {
			System.setOut(stdout);
		}
		// Before loadHistory has run, export is expected to print nothing at all.
		assertEquals("", printed.toString());

		collector.loadHistory();
		long snapshot = Timestamp.valueOf("2099-01-01 00:05:00").getTime();
		// The current value is stamped one interval before collection, at collectionTime - 300000,
		// with 100.0. The history snapshot follows at its own time with 90.0.
		assertEquals(List.of(Map.entry(collector.collectionTime - 300000, 100.0), Map.entry(snapshot, 90.0)), totalReads(collector));

		// After reset, a second cycle at a new collectionTime must not bring the already loaded
		// snapshot back. Only the fresh current value remains, again one interval back.
		collector.reset();
		collector.collect();
		collector.loadHistory();
		assertEquals(List.of(Map.entry(collector.collectionTime - 300000, 100.0)), totalReads(collector));
	}

	@Test
	public void historyIsLoadedWhenOnlySnapshotQueriesApply() throws Exception {
		Properties probe = probe();
		for (int currentQuery : new int[] { 1, 3, 4, 5 }) {
			// An empty version list is expected to disable performance queries 1, 3, 4 and 5, so
			// only the remaining queries can run.
			probe.setProperty("perf.query.supportedVersions." + currentQuery, "");
		}
		HanaPerformanceCollector collector = new HanaPerformanceCollector(new PerfConfigSource(probe), new ProbeConfig(), new CollectorContext(300));
		// loadHistory is called without collect, so the series must hold the snapshot sample
		// alone.
		collector.loadHistory();
		assertEquals(List.of(Map.entry(Timestamp.valueOf("2099-01-01 00:05:00").getTime(), 90.0)), totalReads(collector));
	}

	/**
	 * Returns the disk's total-reads samples as (time in ms, value) pairs, found with the same key
	 * the collector builds.
	 */
	private static List<Map.Entry<Long, Double>> totalReads(HanaPerformanceCollector collector) {
		return collector.seriesMap.get(collector.seriesKey(DISK, HanaConstants.HANA_TOTAL_READS)).samples;
	}
}

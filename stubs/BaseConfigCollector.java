/*
 * Call addResourceSignature before adding attributes or relations for a signature, since those
 * methods look the signature up and fail on one not yet added. Repeating the call keeps the
 * existing entries.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the probe platform (the host that loads this plug-in): the base of configuration
// collectors. It keeps the resources a collector hands it and prints them on export.
public abstract class BaseConfigCollector {

	protected final PerfConfigSource perfConfig;
	protected final Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
	protected final Map<String, List<String>> relations = new LinkedHashMap<String, List<String>>();

	public BaseConfigCollector(PerfConfigSource perfConfig, ProbeConfig probeConfig) {
		this.perfConfig = perfConfig;
	}

	protected abstract void collect();

	protected abstract String formatTimestamp();

	protected void log(LogLevel level, String format, Object[] args) {
		Logger.log(LogCategory.HANA, level, format, args);
	}

	protected void addResourceSignature(String signature) {
		attributes.putIfAbsent(signature, new LinkedHashMap<String, String>());
		relations.putIfAbsent(signature, new ArrayList<String>());
	}

	protected void addConfigAttribute(String signature, String name, String value) {
		attributes.get(signature).put(name, value);
	}

	protected void addRelation(String signature, String relatedSignature) {
		relations.get(signature).add(relatedSignature);
	}

	protected void export() {
		System.out.println("Configuration collected at " + formatTimestamp());
		for (String signature : attributes.keySet()) {
			System.out.println(signature + " " + attributes.get(signature) + " relations " + relations.get(signature));
		}
	}
}

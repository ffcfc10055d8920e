import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// Stand-in for the probe platform (the host that loads this plug-in): the plug-in's
// saphana_default.properties, from the classpath, overlaid with one probe's properties.
public class PerfConfigSource implements IPerfConfig {

	private final Properties properties = new Properties();

	public PerfConfigSource(Properties probeProperties) throws IOException {
		try (InputStream in = PerfConfigSource.class.getResourceAsStream("/" + HanaConstants.DEFAULT_PROPERTIES_FILE)) {
			properties.load(in);
		}
		properties.putAll(probeProperties);
	}

	public String getPerfConfigVal(String key, String def) {
		return properties.getProperty(key, def);
	}

	public int getPerfConfigValInt(String key, int def) {
		try {
			return Integer.parseInt(properties.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

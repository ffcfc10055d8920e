// Stand-in for the probe platform (the host that loads this plug-in): a probe's settings.
public interface IPerfConfig {
	String getPerfConfigVal(String key, String def);

	int getPerfConfigValInt(String key, int def);
}

// Stand-in for the probe platform (the host that loads this plug-in): its settings, read from the system properties.
public class AppConfigHolder {

	private static final AppConfigHolder INSTANCE = new AppConfigHolder();

	public static AppConfigHolder getInstance() {
		return INSTANCE;
	}

	public String getProperty(String name) {
		return System.getProperty(name);
	}
}

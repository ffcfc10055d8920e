// Stand-in for the probe platform (the host that loads this plug-in): the log's categories.
public enum LogCategory {
	HANA
}

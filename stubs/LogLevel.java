// Stand-in for the probe platform (the host that loads this plug-in): the log's levels.
public enum LogLevel {
	DEBUG, INFO, WARNING, ERROR
}

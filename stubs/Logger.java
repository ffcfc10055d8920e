// Stand-in for the probe platform (the host that loads this plug-in): its log, printed to standard error.
public class Logger {

	public static void log(String format, Object[] args) {
		print(LogLevel.INFO, String.format(format, args));
	}

	public static void log(LogLevel level, String format, Object[] args) {
		print(level, String.format(format, args));
	}

	public static void log(LogCategory category, String format, Object[] args) {
		print(LogLevel.INFO, String.format(format, args));
	}

	public static void log(LogCategory category, LogLevel level, String format, Object[] args) {
		print(level, String.format(format, args));
	}

	public static void debug(LogCategory category, String format, Object[] args) {
		print(LogLevel.DEBUG, String.format(format, args));
	}

	public static void info(LogCategory category, String format, Object[] args) {
		print(LogLevel.INFO, String.format(format, args));
	}

	public static void warn(LogCategory category, String format, Object[] args) {
		print(LogLevel.WARNING, String.format(format, args));
	}

	public static void error(LogCategory category, String format, Object[] args) {
		print(LogLevel.ERROR, String.format(format, args));
	}

	public static void trace(Throwable t, String format, Object[] args) {
		print(LogLevel.DEBUG, String.format(format, args) + ": " + t);
	}

	public static void trace(Throwable t, LogCategory category, String format, Object[] args) {
		print(LogLevel.DEBUG, String.format(format, args) + ": " + t);
	}

	private static void print(LogLevel level, String message) {
		System.err.println(level + " " + message);
	}
}

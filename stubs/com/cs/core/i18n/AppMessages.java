package com.cs.core.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

// Stand-in for the probe platform (the host that loads this plug-in): its messages, from the bundle probe_messages.
public class AppMessages {

	public static String get(Locale locale, String key, Object... args) {
		return MessageFormat.format(ResourceBundle.getBundle("probe_messages", locale).getString(key), args);
	}
}

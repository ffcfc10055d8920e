/*
 * Values are fixed at construction; the validator starts null and changes only through
 * setValidator.
 */
package com.cs.core.web.wizard.data;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.Locale;
import java.util.Map;

// Stand-in for the probe platform (the host that loads this plug-in): what the setup wizard holds.
public class WizardData {

	private final Locale locale;
	private final ProbeConfig probeConfig;
	private final Map<String, String> fieldValues;
	private ProbeValidator validator;

	public WizardData(Locale locale, ProbeConfig probeConfig, Map<String, String> fieldValues) {
		this.locale = locale;
		this.probeConfig = probeConfig;
		this.fieldValues = fieldValues;
	}

	public Locale getLocale() {
		return locale;
	}

	public ProbeConfig getProbeConfig() {
		return probeConfig;
	}

	public String getFieldValue(String name) {
		return fieldValues.get(name);
	}

	public ProbeValidator getValidator() {
		return validator;
	}

	public void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}
}

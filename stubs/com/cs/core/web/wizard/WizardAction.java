package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

// Stand-in for the probe platform (the host that loads this plug-in): a step of the setup wizard.
public abstract class WizardAction {

	protected final WizardData wizardData;

	public WizardAction(WizardData wizardData) {
		this.wizardData = wizardData;
	}

	public abstract WizardActionResult process(Locale locale);
}

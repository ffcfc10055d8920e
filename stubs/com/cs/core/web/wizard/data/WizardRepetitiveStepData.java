package com.cs.core.web.wizard.data;

// Stand-in for the probe platform (the host that loads this plug-in): a repeated step of the setup wizard.
public class WizardRepetitiveStepData {
}

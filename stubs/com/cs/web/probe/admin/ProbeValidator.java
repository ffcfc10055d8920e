package com.cs.web.probe.admin;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;

// Stand-in for the probe platform (the host that loads this plug-in): the setup wizard's check of
// a new probe's settings, run in its own thread; it ends as passed unless the check set Failed.
public abstract class ProbeValidator extends Thread {

	protected final WizardData wizardData;
	protected String message;
	protected ValidatorStatusEnum status;
	private final List<WizardRepetitiveStepData> repetitiveStepData;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> repetitiveStepData, int step,
			String probeType, String[] keyFields) {
		this.wizardData = wizardData;
		this.repetitiveStepData = repetitiveStepData;
	}

	protected abstract void process() throws InterruptedException;

	protected abstract void process(WizardRepetitiveStepData data) throws InterruptedException;

	protected String getFieldValue(String name) {
		return wizardData.getFieldValue(name);
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void run() {
		try {
			process();
			if (repetitiveStepData != null) {
				for (WizardRepetitiveStepData data : repetitiveStepData) {
					process(data);
				}
			}
		} catch (InterruptedException e) {
			status = ValidatorStatusEnum.Failed;
		}
		if (status != ValidatorStatusEnum.Failed) {
			status = ValidatorStatusEnum.Passed;
		}
	}
}

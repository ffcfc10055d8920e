package com.cs.core.web.wizard.data;

// Stand-in for the probe platform (the host that loads this plug-in): the outcome of a wizard step.
public class WizardActionResult {

	private boolean status;
	private String message;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

package com.cs.core.web.wizard.api;

// Stand-in for the probe platform (the host that loads this plug-in): how a settings check ended.
public enum ValidatorStatusEnum {
	Passed, Failed
}

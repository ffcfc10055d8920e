package com.cs.core.probe.conf;

// Stand-in for the probe platform (the host that loads this plug-in): a probe's saved configuration
// (null in the setup wizard for a new probe).
public class ProbeConfig {
}

import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

// Stand-in for the probe platform (the host that loads this plug-in): a check of a new probe's settings.
public interface Validatable {
	boolean test(ProbeConfig probeConfig, StringBuilder errMsg, Context ctx);

	boolean hasProbeWithSameConfiguration();
}

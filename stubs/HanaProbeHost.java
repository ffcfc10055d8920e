/*
 * Each mode runs the plug-in classes in the order a cycle needs. Configuration collects, then
 * exports. Performance collects, loads history, exports and resets. validate waits on the
 * validator thread before printing its outcome.
 */
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.FileReader;
import java.io.Reader;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

// Stand-in for the probe platform (the host that loads this plug-in): its start, in one short example.
//   collect <probe properties file>: one collection cycle of configuration and performance data
//   validate <ServerName> <PortNumber> <UserName> <Password>: the setup wizard's check of a new probe
public class HanaProbeHost {

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("collect")) {
			collect(args[1]);
		} else if (args.length == 5 && args[0].equals("validate")) {
			validate(args[1], args[2], args[3], args[4]);
		} else {
			System.err.println("usage: HanaProbeHost collect <probe properties file>");
			System.err.println("       HanaProbeHost validate <ServerName> <PortNumber> <UserName> <Password>");
			System.exit(2);
		}
	}

	static void collect(String probeFile) throws Exception {
		Properties probe = new Properties();
		try (Reader in = new FileReader(probeFile)) {
			probe.load(in);
		}
		PerfConfigSource source = new PerfConfigSource(probe);
		ProbeConfig probeConfig = new ProbeConfig();

		HanaConfigCollector configuration = new HanaConfigCollector(source, probeConfig);
		configuration.collect();
		configuration.export();

		HanaPerformanceCollector performance = new HanaPerformanceCollector(source, probeConfig, new CollectorContext(300));
		performance.collect();
		performance.loadHistory();
		performance.export();
		performance.reset();
	}

	static void validate(String serverName, String portNumber, String userName, String password) throws Exception {
		WizardData wizardData = new WizardData(Locale.getDefault(), null, Map.of(HanaConstants.SERVER_NAME, serverName,
				HanaConstants.PORT_NUMBER, portNumber, HanaConstants.USER_NAME, userName, HanaConstants.PASSWORD, password));
		WizardActionResult result = new ProbeConfigWizardAction(wizardData).process(wizardData.getLocale());
		System.out.println("Wizard result: " + result.getStatus() + (result.getMessage() == null ? "" : ", " + result.getMessage()));
		ProbeValidator validator = wizardData.getValidator();
		if (validator != null) {
			validator.join();
			System.out.println("Connection check: " + validator.getStatus() + (validator.getMessage() == null ? "" : ", " + validator.getMessage()));
		}
	}
}

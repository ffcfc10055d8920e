import java.io.File;

// Stand-in for the probe platform (the host that loads this plug-in): where probes' files are kept,
// the folder named by the system property probe.config.folder.
public class ProbeFileUtils {

	public static File getProbeConfigFolder() {
		return new File(System.getProperty("probe.config.folder"));
	}

	public static File getFile(String[] parts) {
		return new File(String.join(File.separator, parts));
	}
}

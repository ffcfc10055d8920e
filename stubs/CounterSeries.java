import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the probe platform (the host that loads this plug-in): one counter's samples for one resource.
public class CounterSeries {

	final String signature;
	final PerfCounter counter;
	final List<Map.Entry<Long, Double>> samples = new ArrayList<Map.Entry<Long, Double>>();

	public CounterSeries(long start, String signature, PerfCounter counter, BasePerfCollector owner) {
		this.signature = signature;
		this.counter = counter;
	}

	public void addSample(long time, double value) {
		samples.add(Map.entry(time, value));
	}

	public int getSampleCount() {
		return samples.size();
	}
}

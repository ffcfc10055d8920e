// Stand-in for the probe platform (the host that loads this plug-in): a performance counter.
public class PerfCounter {

	final String name;
	boolean delta;
	int interval;

	public PerfCounter(String name) {
		this.name = name;
	}

	public void enableDelta() {
		delta = true;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
	public String toString() {
		return name + (delta ? " (delta)" : "") + (interval > 0 ? " every " + interval + " ms" : "");
	}
}

// Stand-in for the probe platform (the host that loads this plug-in): what the host hands a performance collector.
public class CollectorContext {

	private final int collectionInterval;

	public CollectorContext(int collectionIntervalSeconds) {
		this.collectionInterval = collectionIntervalSeconds;
	}

	public int getCollectionInterval() {
		return collectionInterval;
	}
}

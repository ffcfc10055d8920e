/**
 * Two collector kinds, performance and configuration, each carrying a lowercase string value.
 */
public enum HanaCollectorType {
	PERF("perf"),
	CONF("conf");
	
	private String value;

	HanaCollectorType(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
}

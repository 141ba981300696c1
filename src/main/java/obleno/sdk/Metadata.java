package obleno.sdk;

/**
 * One item of stream metadata, such as "title" = "Song".
 */
public class Metadata {
	public final String key;
	public final String value;

	public Metadata(String key, String value) {
		this.key = key;
		this.value = value;
	}
}

/*
 * Describes played content by its type and delivery mode; each enum constant carries a fixed
 * integer code read through getValue.
 */
package obleno.sdk;

public class ContentInfo {
	public ContentInfo.ContentType contentType;
	public ContentInfo.DeliveryMode deliveryMode;

	public enum ContentType {
		CUSTOM(1),
		SIMULCAST(2),
		PODCAST(3);

		/**
		 * Codes start at 1, so CUSTOM has ordinal 0 but value 1; use getValue, not ordinal().
		 */
		private final int value;
		ContentType(int value) { this.value = value; }
		public final int getValue() { return value; }
	}

	public enum DeliveryMode {
		FULL_DOWNLOAD(1),
		STREAMING_OR_PROGRESSIVE_STREAMING(2);

		private final int value;
		DeliveryMode(int value) { this.value = value; }
		public final int getValue() { return value; }
	}
}

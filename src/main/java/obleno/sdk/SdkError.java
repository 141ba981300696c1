/*
 * Holds an error message that toString prints after an "AudioAdsError :" prefix.
 */
package obleno.sdk;

public class SdkError {

	private String message;
	
	public SdkError(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {
		return "AudioAdsError :" + message;
	}
}

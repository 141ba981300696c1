/*
 * Supplies an id string; the nested enum names client-side or server-side tracking.
 */
package obleno.sdk;

public interface IdProvider {
	public String getId();
	
	enum TrackingSide {
		CLIENT_SIDE,
		SERVER_SIDE;
	}
}

/*
 * Plain holder pairing an ad player, a metadata listener and an enabled flag.
 */
package obleno.sdk;

import audioads.sdk.player.AdPlayer;

public class ListenerSet {
	public AdPlayer tracker;
	public MetadataListener listener;
	public boolean enabled;
}

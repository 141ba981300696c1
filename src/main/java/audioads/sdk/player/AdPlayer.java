package audioads.sdk.player;

/**
 * The SDK's ad player.
 */
public class AdPlayer {
}

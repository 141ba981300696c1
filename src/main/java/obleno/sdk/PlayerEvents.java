/*
 * Groups the set of player event names with a listener interface for receiving events.
 */
package obleno.sdk;

public interface PlayerEvents {

	public interface PlayerEventListener {
		void onEvent(PlayerEvents event);
	}
	
	/**
	 * Covers playback start, pause and quartile progress, ad breaks, user interaction, speech
	 * recording and skipping.
	 */
	public enum PlayerEvent {
		PAUSED,
		RESUMED,
		STARTED,
		IMPRESSION,
		CLICKED,
		COMPLETED,
		FIRST_QUARTILE,
		MIDPOINT,
		THIRD_QUARTILE,
		TAPPED,
		LOADED,
		AD_BREAK_STARTED,
		AD_BREAK_ENDED,
		INTERACTION_DETECTED,
		SPEECH_RECORDING_STARTED,
		SPEECH_RECORDING_ENDED,
		AD_SKIPPED,
		INTERACTION_AD_EXTENDED,
		INTERACTION_AD_EXTENDED_FINISHED
	}
}

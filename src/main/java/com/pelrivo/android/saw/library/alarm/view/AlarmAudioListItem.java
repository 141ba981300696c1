/*
 * Renders one alarm sound as a list row with a name, a play/stop control and a selection tick.
 * getView binds the row and wires its clicks. The play control asks AlarmManager to play or stop
 * the named local audio. The MediaPlayer prepared and completion listeners then switch the control
 * between its stop and play looks. A tick click hands the name to the owning settings fragment,
 * which calls setTick on every row. The stream callbacks switch the same control for Player
 * streams, trading the start registration for a stop one.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.alarm.util.AlarmManager;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;

public class AlarmAudioListItem implements IListItem, OnStreamStart, OnStreamStop {

	private static String TAG = "AlarmAudioListItem";
	private LayoutInflater inflater;
	private String audioName;
	private AlarmAudioSettingsFragment parentFragment;
	private boolean tick;
	/**
	 * Set by getView. The playback listeners and stream callbacks write through it, so they need
	 * getView to have run first; setTick skips it while the row was never bound.
	 */
	private AlarmAudioListItemViewHolder viewHolder;

	/**
	 * When the local sound ends, the control goes back to its play (activated) look, so the next
	 * click plays it again.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			viewHolder.playControl.setActivated(true);
		}
	};

	/**
	 * Once the player is prepared, activated is cleared, so the row shows its stop look and the
	 * next click calls stopLocalAudio.
	 */
	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			viewHolder.playControl.setActivated(false);
		}
	};

	/**
	 * Holds the row's child views and is stored as the view's tag, so a recycled view reuses the
	 * lookups instead of searching again.
	 */
	public static class AlarmAudioListItemViewHolder {
		public TextView name;
		public ImageView playControl;
		public ImageView tick;
	}

	public AlarmAudioListItem(LayoutInflater inflater, AlarmAudioSettingsFragment parentFragment, String audioName, boolean tick) {
		this.inflater = inflater;
		this.parentFragment = parentFragment;
		this.tick = tick;
		this.audioName = audioName;
	}

	private View.OnClickListener onPlayClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// an activated control shows the play state, so a click starts playback
				if (v.isActivated()) {
					AlarmManager.getInstance().playLocalAudio(audioName, onPreparedListener, onCompletionListener);
				} else {
					AlarmManager.getInstance().stopLocalAudio();
				}
			}
		};
	}

	private View.OnClickListener onTickClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentFragment.selectAudio(audioName);
			}
		};
	}

	@Override
	public int getViewType() {
		// All rows share one layout, so a single view type, 0, is reported.
		return 0;
	}

	@Override
	public View getView(View convertView, int position) {

		// A null convertView means no recycled row is available, so a new one is inflated.
		// Otherwise the holder is read back from the tag, which only works for views built by this
		// branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_alarm_audio, null);
			viewHolder = new AlarmAudioListItemViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.alarm_audio_name);
			viewHolder.playControl = (ImageView) convertView.findViewById(R.id.alarm_audio_play);
			viewHolder.tick = (ImageView) convertView.findViewById(R.id.alarm_audio_tick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AlarmAudioListItemViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(audioName);
		// The control is activated only when this name is not playing, so a row rebuilt during
		// playback still shows the stop look.
		viewHolder.playControl.setActivated(!AlarmManager.getInstance().isPlaying(audioName));
		// Listeners are set again on every bind, because a recycled view may still carry listeners
		// that belong to another item with a different audioName.
		viewHolder.playControl.setOnClickListener(onPlayClick());
		viewHolder.tick.setSelected(tick);
		viewHolder.tick.setOnClickListener(onTickClick());

		return convertView;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void onStreamStart(PlayableDataObject playableDataObject) {
		// Registers for the stop of this stream, then drops the start registration so later starts
		// no longer reach this row.
		Player.getInstance().registerForStreamStop(this, playableDataObject);
		viewHolder.playControl.setActivated(false);
		Player.getInstance().unregisterForStreamStart(this);
	}

	@Override
	public void onStreamStopped(PlayableDataObject playableDataObject, boolean flag) {
		viewHolder.playControl.setActivated(true);
		Player.getInstance().unregisterForStreamStop(this);
	}

	public void setTick(String selectedAudio) {
		// A row is ticked exactly when its name equals selectedAudio, which must not be null.
		tick = selectedAudio.equals(audioName);
		if (viewHolder != null) {
			viewHolder.tick.setSelected(tick);
		}
	}
}

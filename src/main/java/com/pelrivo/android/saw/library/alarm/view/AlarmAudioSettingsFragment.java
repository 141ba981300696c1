/*
 * Lists the selectable alarm sounds for one alarm received through onSetData and records the
 * chosen sound on that alarm. onResume rebuilds one AlarmAudioListItem per name from the
 * alarm_audio array and ticks the name equal to the alarm's current audio. A tick click comes back
 * to selectAudio, which updates the alarm and every row. Back returns the same alarm object to the
 * previous tab screen, and pausing stops any preview sound.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.util.AlarmManager;
import com.pelrivo.android.saw.library.listitem.ListItemType;

import lib.navigation.tabs.core.manager.TabManager;
import lib.navigation.tabs.core.manager.DataReceiver;

import java.util.ArrayList;
import java.util.List;

public class AlarmAudioSettingsFragment extends Fragment implements DataReceiver {

	private static String TAG = AlarmAudioSettingsFragment.class.getSimpleName();
	private AlarmDataObject currentAlarm;
	private ViewTypesListAdapter listAdapter;
	private List<IListItem> listItems;
	private String[] audioList;
	private String[] audioFilesList;


	/**
	 * The back transaction carries the alarm, with any newly selected audio, to the previous
	 * screen.
	 */
	View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.back();
			transaction.setData(currentAlarm);
			transaction.commit();
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listItems = new ArrayList<IListItem>();
		// The adapter wraps this same list, so showAudios and selectAudio change it in place and
		// then notify instead of building a new adapter.
		listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                   Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_alarm_audio_settings, container, false);

		((ListView)view.findViewById(R.id.list_view)).setAdapter(listAdapter);
		((ListView)view.findViewById(R.id.list_view)).setDivider(null);
		view.findViewById(R.id.alarm_audio_settings_header_back).setOnClickListener(onBackClickListener);

		// onCreateView runs before onResume, so showAudios can rely on audioList being loaded.
		audioList = getResources().getStringArray(R.array.alarm_audio);
		audioFilesList = getResources().getStringArray(R.array.alarm_audio_filename);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a preview started from a row's play control, so it does not keep playing once the
		// screen is left.
		AlarmManager.getInstance().stopLocalAudio();
	}

	@Override public void onResume() {
		super.onResume();
		showAudios();
	}

	private void showAudios() {
		// Clearing first keeps rows from piling up across repeated resumes. currentAlarm must
		// already be set by onSetData, and its audio must be non-null.
		listItems.clear();
		for (int i=0; i<audioList.length; i++) {
			listItems.add(new AlarmAudioListItem(getActivity().getLayoutInflater(), this, audioList[i], currentAlarm.getAudio().equals(audioList[i])));

		}
		listAdapter.notifyDataSetChanged();
	}

	@Override public void onSetData(Object... data) {
		// Only the first argument is read, and it must be an AlarmDataObject.
		currentAlarm = (AlarmDataObject) data[0];
	}

	public void selectAudio(String selectedAudio) {
		// The choice lives only on the shared alarm object and reaches other screens through the
		// back transaction.
		currentAlarm.setAudio(selectedAudio);
		for (IListItem listItem : listItems) {
			((AlarmAudioListItem)listItem).setTick(selectedAudio);
		}
		// Rebinds the rows so each visible view shows its own item's tick state.
		listAdapter.notifyDataSetChanged();
	}
}

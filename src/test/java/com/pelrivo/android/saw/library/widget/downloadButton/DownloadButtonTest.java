/*
 * Builds a DownloadButton from an attribute set that gives four state drawables and a progress
 * colour. It then steps the button through its states, checking which drawable resource its image
 * child shows. The last part saves and restores the view hierarchy state and checks how the
 * children's states are packed.
 */
package com.pelrivo.android.saw.library.widget.downloadButton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelrivo.android.saw.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    /**
     * Child 0 is the image view; the shadow tells which resource id its current drawable was
     * created from.
     */
    private static int shown(DownloadButton button) {
        return shadowOf(((ImageView) button.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statesProgressResetAndSavedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each state gets its own drawable, so shown() tells the states apart.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.idealDrawable, "@drawable/audio_play")
                .addAttribute(R.attr.preparingDrawable, "@drawable/tick_off")
                .addAttribute(R.attr.progressDrawable, "@drawable/audio_stop")
                .addAttribute(R.attr.doneDrawable, "@drawable/tick_on")
                .addAttribute(R.attr.progressColor, "#FF0000")
                .build();
        DownloadButton button = new DownloadButton(activity, attributes);
        assertEquals(ZButtonState.IDEAL, button.getState());
        assertEquals(R.drawable.audio_play, shown(button));

        button.setState(ZButtonState.PREPARING);
        assertEquals(R.drawable.tick_off, shown(button));
        button.setState(ZButtonState.PROGRESS);
        assertEquals(R.drawable.audio_stop, shown(button));
        // Child 1 is the spinner, which is visible in the PROGRESS state.
        ProgressBar spinner = (ProgressBar) button.getChildAt(1);
        assertEquals(android.view.View.VISIBLE, spinner.getVisibility());

        // Progress below the maximum keeps the PROGRESS state; setting the spinner's own maximum
        // switches to FINISHED and its drawable.
        button.setProgress(40);
        assertEquals(ZButtonState.PROGRESS, button.getState());
        button.setProgress(spinner.getMax());
        assertEquals(ZButtonState.FINISHED, button.getState());
        assertEquals(R.drawable.tick_on, shown(button));

        button.reset();
        assertEquals(ZButtonState.IDEAL, button.getState());
        assertEquals(R.drawable.audio_play, shown(button));

        // the children's states travel inside the button's own saved entry
        button.setId(7);
        SparseArray<Parcelable> saved = new SparseArray<>();
        button.saveHierarchyState(saved);
        // Only one entry is saved: the two children's states sit inside the button's Bundle under
        // the default key, not under ids of their own.
        assertEquals(1, saved.size());
        Bundle own = (Bundle) saved.get(7);
        assertEquals(2, own.getSparseParcelableArray(ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY).size());
        DownloadButton restored = new DownloadButton(activity, attributes);
        restored.setId(7);
        restored.restoreHierarchyState(saved);
        // The saved button had been reset to IDEAL, so the restored button must also report IDEAL.
        assertEquals(ZButtonState.IDEAL, restored.getState());
    }
}

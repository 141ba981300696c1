/*
 * Launches the app the way the home screen does and checks the first screen. The drawer menu must
 * hold three items titled Radio, Wecker and Homepage, each with a state-list icon. RadioFragment
 * must fill the container and the first item must be selected. The test then clicks the header
 * menu button, lays out the whole window at its current size and draws it into a PNG file.
 */
package com.pelrivo.android.saw.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.radio.view.RadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Also the README's start command: it leaves a screenshot of the first screen in target/.
     */
    @Test
    public void launcherOpensTheDrawerWithOneItemPerRowAndShowsTheFirstTab() throws Exception {
        // getLaunchIntentForPackage gives null when the package has no launcher activity, which
        // the next assertion catches.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrivo.android.saw");
        assertNotNull(launcher);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.menu_container);
        assertEquals(3, menu.getChildCount());
        String[] titles = {"Radio", "Wecker", "Homepage"};
        for (int i = 0; i < titles.length; i++) {
            View item = menu.getChildAt(i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.tv_textDrawerItem)).getText().toString());
            StateListDrawable icon = (StateListDrawable) ((ImageView) item.findViewById(R.id.iv_iconDrawerItem)).getDrawable();
            // A non-null current drawable shows the state list resolves an image for the item's
            // present state.
            assertNotNull(icon.getCurrent());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RadioFragment);
        assertTrue(menu.getChildAt(0).isSelected());

        // The click comes before drawing, so the picture shows the screen after the header menu
        // button acts.
        activity.findViewById(R.id.header_menu).performClick();
        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at the window's size and then laying out makes the draw use
        // up-to-date bounds after the click.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

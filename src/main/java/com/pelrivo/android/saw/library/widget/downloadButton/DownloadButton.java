/*
 * A FrameLayout that lays a ProgressBar over an ImageView and switches the two between the states
 * IDEAL, PREPARING, PROGRESS and FINISHED. The XML constructor reads drawables and colours from
 * the downloadButton styleable. It then builds the image first and the bar second, so the bar is
 * drawn above the image, and enters IDEAL. setState routes to one private method per state, which
 * sets visibility, indeterminate mode and the image, then records the state and invalidates.
 * setProgress drives the change from PROGRESS to FINISHED. Saved state is one Bundle that holds
 * the superclass state and the children's states, and errors are caught and sent to a logger
 * filtered by logLevel.
 */
package com.pelrivo.android.saw.library.widget.downloadButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.saw.library.R;

@SuppressWarnings("unused")
public class DownloadButton extends FrameLayout {

    @SuppressWarnings("unused")
    private static final String TAG = DownloadButton.class.getSimpleName();

    /**
     * Created by initialiseProgressBar and left null if that fails; each state method checks for
     * null and creates it on demand.
     */
    private android.widget.ProgressBar newProgressBar;

    //Progress bar
    @SuppressWarnings("unused")
    private int progressBar_finishedColor = Color.rgb(0, 0, 0);
    @SuppressWarnings("unused")
    private int progressBar_unfinishedColor = Color.rgb(204, 204, 204);
    @SuppressWarnings("unused")
    private int progressBar_startingDegree = -90;

    //Image view
    private int imageResource_Ideal = 0;
    private int imageResource_preparing = 0;
    private int imageResource_progress = 0;
    private int imageResource_done = 0;

    //ZButton
    private ImageView imageView;
    /**
     * Last state passed to setState. It is written only after the visuals change, so it still
     * holds the previous value while a state method runs.
     */
    ZButtonState state;

    //Logging
    @SuppressWarnings("unused")
    private LogLevel logLevel = LogLevel.FULL;

    /**
     * Without attributes, every image id stays 0 and only the field defaults apply.
     */
    public DownloadButton(@NonNull Context context) {
        super(context);
        initialise();
    }

    public DownloadButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        // If reading the attributes throws, initialise is skipped, so no children are added and
        // state stays null until setState is called.
        try {
            storeAttributes(context.obtainStyledAttributes(attrs, R.styleable.downloadButton, 0, 0));
            initialise();
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "could not initialise", ex);
        }
    }

    /**
     * PROGRESS visuals are an indeterminate bar over the progress image. A missing child is
     * created instead in its initial form (bar GONE, IDEAL image), not with the PROGRESS settings.
     */
    private void downloading() {
        try {
            if (newProgressBar == null) {
                initialiseProgressBar();
            } else {
                newProgressBar.setVisibility(VISIBLE);
                newProgressBar.setIndeterminate(true);
            }

            if (imageView == null) {
                initialiseImage();
            } else {
                imageView.setImageResource(imageResource_progress);
                imageView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "error on setting view to downloading", ex);
        }
    }

    /**
     * FINISHED visuals hide the bar, clear its indeterminate mode and show the done image.
     */
    private void finished() {
        try {
            if (newProgressBar == null) {
                initialiseProgressBar();
            } else {
                newProgressBar.setVisibility(INVISIBLE);
                newProgressBar.setIndeterminate(false);
            }

            if (imageView == null) {
                initialiseImage();
            } else {
                imageView.setImageResource(imageResource_done);
                imageView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "error on setting view to finished", ex);
        }
    }

    /**
     * Only visibility and the image change here; the bar's progress value and indeterminate mode
     * stay as they were, which is why reset() zeroes the progress itself.
     */
    private void ideal() {
        try {
            if (newProgressBar == null) {
                initialiseProgressBar();
            } else {
                newProgressBar.setVisibility(INVISIBLE);
            }

            if (imageView == null) {
                initialiseImage();
            } else {
                imageView.setImageResource(imageResource_Ideal);
                imageView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "error on setting view to ideal", ex);
        }
    }

    /**
     * The order matters because FrameLayout draws later children on top, so the bar overlays the
     * image.
     */
    private void initialise() {
        initialiseImage();
        initialiseProgressBar();
        setState(ZButtonState.IDEAL);
    }

    /**
     * Each call adds another ImageView, so it must run only while imageView is null, as the state
     * methods ensure. The view fills the frame and is not clickable, so it does not take taps.
     */
    private void initialiseImage() {
        try {
            //Prepare the image view
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(false);
            imageView.setImageResource(imageResource_Ideal);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(imageView, layoutParams);
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "could not initialise image", ex);
        }
    }

    private void initialiseProgressBar() {
        try {

            //Prepare the progress bar
            newProgressBar = new android.widget.ProgressBar(getContext());
            // Starts GONE so it takes no space until a state method makes it INVISIBLE or VISIBLE.
            newProgressBar.setVisibility(GONE);
            newProgressBar.setClickable(false);

            //Define the width and height of the ProgressBar
            int circularSpaceWidth = LayoutHelper.getPixelsFromDp(getContext(), 15.9f);
            @SuppressWarnings("unused")
            int progressBarStrokeWidth = LayoutHelper.getPixelsFromDp(getContext(), 1.5f);

            int height;
            int width;

            // The bar is sized from the preparing drawable even though it is shown in PROGRESS. A
            // null drawable gives 0 by 0 before the margin is subtracted.
            Drawable drawable = ContextCompat.getDrawable(getContext(), imageResource_preparing);

            if (drawable == null) {
                height = 0;
                width = 0;
            } else {
                height = drawable.getIntrinsicHeight();
                width = drawable.getIntrinsicWidth();
            }

            // The bar is centred and shrunk on each axis by the 15.9dp margin that LayoutHelper
            // converts to pixels. For example, a 120 by 120 px drawable and a 42 px margin give a
            // 78 by 78 px bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width - circularSpaceWidth, height - circularSpaceWidth, Gravity.CENTER);
            addView(newProgressBar, layoutParams);
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "could not initialise ProgressBar", ex);
        }
    }

    /**
     * ERROR is always written, INFO and WARN only at FULL or BASIC, and VERBOSE and DEBUG only at
     * FULL; any other priority is dropped. A null Throwable selects the overload without a stack
     * trace.
     */
    private void log(int logType, String tag, String textToLog, Throwable tr) {
        switch (logType) {
            case Log.VERBOSE:
                if (logLevel == LogLevel.FULL) {
                    if (tr == null) {
                        Log.v(tag, textToLog);
                    } else {
                        Log.v(tag, textToLog, tr);
                    }
                }
                break;
            case Log.DEBUG:
                if (logLevel == LogLevel.FULL) {
                    if (tr == null) {
                        Log.d(tag, textToLog);
                    } else {
                        Log.d(tag, textToLog, tr);
                    }
                }
                break;
            case Log.INFO:
                if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC) {
                    if (tr == null) {
                        Log.i(tag, textToLog);
                    } else {
                        Log.i(tag, textToLog, tr);
                    }
                }
                break;
            case Log.WARN:
                if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC) {
                    if (tr == null) {
                        Log.w(tag, textToLog);
                    } else {
                        Log.w(tag, textToLog, tr);
                    }
                }
                break;
            case Log.ERROR:
                if (tr == null) {
                    Log.e(tag, textToLog);
                } else {
                    Log.e(tag, textToLog, tr);
                }
                break;
        }
    }

    /**
     * PREPARING visuals keep the bar hidden and show the preparing image, or the IDEAL image when
     * no preparing drawable was set (id 0).
     */
    private void preparing() {
        try {
            if (newProgressBar == null) {
                initialiseProgressBar();
            } else {
                newProgressBar.setVisibility(INVISIBLE);
            }

            if (imageView == null) {
                initialiseImage();
            } else {
                if (imageResource_preparing == 0) {
                    imageView.setImageResource(imageResource_Ideal);
                } else {
                    imageView.setImageResource(imageResource_preparing);
                }
                imageView.setVisibility(VISIBLE);
            }
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "error on setting view to preparing", ex);
        }
    }

    /**
     * Each attribute falls back to the field's current value, so attributes missing from the XML
     * keep the defaults declared above.
     */
    private void storeAttributes(@NonNull TypedArray typedArray) {
        //Progress Bar
        progressBar_finishedColor = typedArray.getColor(R.styleable.downloadButton_progressColor, progressBar_finishedColor);
        progressBar_unfinishedColor = typedArray.getColor(R.styleable.downloadButton_trackColor, progressBar_unfinishedColor);
        progressBar_startingDegree = typedArray.getInt(R.styleable.downloadButton_progressStartingDegree, progressBar_startingDegree);

        //ImageView
        imageResource_Ideal = typedArray.getResourceId(R.styleable.downloadButton_idealDrawable, imageResource_Ideal);
        imageResource_preparing = typedArray.getResourceId(R.styleable.downloadButton_preparingDrawable, imageResource_preparing);
        imageResource_progress = typedArray.getResourceId(R.styleable.downloadButton_progressDrawable, imageResource_progress);
        imageResource_done = typedArray.getResourceId(R.styleable.downloadButton_doneDrawable, imageResource_done);

        // Recycling hands the TypedArray back, so it must come after the last read and the array
        // must not be touched afterwards.
        typedArray.recycle();
    }

    /**
     * Only this view's own state is thawed; the children are restored from the bundle in
     * onRestoreInstanceState rather than by the framework walking them.
     */
    @Override
    protected void dispatchRestoreInstanceState(@NonNull SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * Keeps the framework from saving the children separately; their states travel inside this
     * view's own bundle.
     */
    @Override
    protected void dispatchSaveInstanceState(@NonNull SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ZButtonState getState() {
        return state;
    }

    /**
     * The "superState" key must match onSaveInstanceState. A Parcelable that is not a Bundle goes
     * straight to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            Parcelable superState = bundle.getParcelable("superState");
            super.onRestoreInstanceState(superState);

            ChildrenViewStateHelper stateHelper = ChildrenViewStateHelper.newInstance(this);
            stateHelper.restoreChildrenState(bundle.getSparseParcelableArray(ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY));
        } else {
            super.onRestoreInstanceState(savedState);
        }
    }

    /**
     * Wraps the superclass state and the children's states in one Bundle, which
     * onRestoreInstanceState unpacks with the same keys.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        ChildrenViewStateHelper stateHelper = ChildrenViewStateHelper.newInstance(this);
        bundle.putSparseParcelableArray(ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY,
                stateHelper.saveChildrenState());
        return bundle;
    }

    /**
     * Sets the bar's progress back to 0 and shows the IDEAL image before setState(IDEAL) repeats
     * the visibility work. A missing child only produces an empty WARN entry, and RESET is written
     * through Log.d directly, outside the logLevel filter.
     */
    public void reset() {
        Log.d(TAG, "RESET");
        try {
            if (newProgressBar == null) {
                log(Log.WARN, TAG, "", null);
            } else {
                newProgressBar.setProgress(0);
                newProgressBar.setVisibility(INVISIBLE);
            }

            if (imageView == null) {
                log(Log.WARN, TAG, "", null);
            } else {
                imageView.setImageResource(imageResource_Ideal);
            }
            setState(ZButtonState.IDEAL);
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "error on resting view", ex);
        }
    }

    public void setLogLevel(@NonNull LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * A call made while not in PROGRESS, including after FINISHED, first switches to PROGRESS,
     * which makes the bar indeterminate. Reaching the bar's maximum then switches to FINISHED:
     * with ProgressBar's default max of 100, setProgress(100) ends in FINISHED and setProgress(99)
     * stays in PROGRESS.
     */
    public void setProgress(int progress) {
        try {
            if (state != ZButtonState.PROGRESS) {
                setState(ZButtonState.PROGRESS);
            }
            if (newProgressBar != null) {
                newProgressBar.setProgress(progress);
                if (newProgressBar.getMax() == progress) {
                    setState(ZButtonState.FINISHED);
                }
            }
        } catch (Exception ex) {
            log(Log.ERROR, TAG, "error while setting the progress to: " + progress, ex);
        }
    }

    /**
     * A null state throws NullPointerException at the switch, before the field changes. The state
     * method runs first, then the field is updated and the view is invalidated to redraw.
     */
    public void setState(@NonNull ZButtonState state) {
        switch (state) {
            case IDEAL:
                ideal();
                break;
            case PREPARING:
                preparing();
                break;
            case PROGRESS:
                downloading();
                break;
            case FINISHED:
                finished();
                break;
        }
        this.state = state;
        invalidate();
    }
}

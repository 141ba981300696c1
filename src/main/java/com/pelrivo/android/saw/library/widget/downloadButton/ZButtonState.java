/*
 * Four plain states, IDEAL, PREPARING, PROGRESS and FINISHED, carrying no data.
 */
package com.pelrivo.android.saw.library.widget.downloadButton;

public enum ZButtonState {
    IDEAL,
    PREPARING,
    PROGRESS,
    FINISHED
}

package com.pelrivo.android.saw.library.util.tracking;

/**
 * The two attribute sets a page view carries.
 */
public enum CPDParameterType {
    PAGE,
    USER
}

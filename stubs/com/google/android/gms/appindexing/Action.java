// Stand-in for Google's app indexing Action, which can't be had here: nothing reads what it names.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Ignores every argument, unlike the library.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}

/*
 * Stand-in for the host editor's activity, which is not to be had: only the measure that the
 * panels read from it.
 */
package com.adobe.creativesdk.aviary;

import android.content.Context;

public abstract class AdobeImageEditorActivityAbstract {

    public static final class a_2 {
        private a_2() {
        }

        /**
         * The width of one tool in a panel's list: the screen shows four and a half.
         */
        public static int a(Context context) {
            return (int) (context.getResources().getDisplayMetrics().widthPixels / 4.5f);
        }
    }
}

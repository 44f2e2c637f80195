/*
 * Stand-in for the host editor's native renderer bindings, which are not to be had. MoaJniIO
 * carries a render's input and the list of actions that the renderer ran on it.
 */
package com.adobe.creativesdk.aviary.internal.headless.moa;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class Moa {

    private Moa() {
    }

    public static final class MoaJniIO {
        final Bitmap input;
        final List<String> actionList = new ArrayList<>();

        MoaJniIO(Bitmap input) {
            this.input = input;
        }

        public List<String> getActionList() {
            return actionList;
        }

        public static final class a_2 {
            private Bitmap input;

            public a_2(Context context) {
            }

            public a_2 a(Bitmap input) {
                this.input = input;
                return this;
            }

            public MoaJniIO b() {
                return new MoaJniIO(input);
            }
        }
    }
}

/*
 * Stand-in for the host editor's GL renderer, which is not to be had. It leaves the pixels as they
 * are: each call records its arguments in the io's action list, sizes the output from the input,
 * and fails when the io has no input.
 */
package com.adobe.creativesdk.aviary.internal.headless.moa;

import java.util.Arrays;

public final class MoaGL {

    private MoaGL() {
    }

    public static boolean executeAdjust(Moa.MoaJniIO io, long bitmapPtr, int... values) {
        if (io.input == null) {
            return false;
        }
        io.actionList.add("executeAdjust" + Arrays.toString(values));
        return true;
    }

    /**
     * With outSize given, writes the output's width and height into it.
     */
    public static boolean executePerspective(Moa.MoaJniIO io, long bitmapPtr, double horizontal, double vertical,
                                             double straighten, boolean preview, int[] outSize) {
        if (io.input == null) {
            return false;
        }
        io.actionList.add("executePerspective" + Arrays.asList(horizontal, vertical, straighten, preview));
        if (outSize != null) {
            outSize[0] = io.input.getWidth();
            outSize[1] = io.input.getHeight();
        }
        return true;
    }
}

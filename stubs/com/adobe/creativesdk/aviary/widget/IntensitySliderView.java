/*
 * Stand-in for the host editor's intensity slider, which is not to be had: a seek bar with the
 * value beside it, between a cancel and a confirm button.
 */
package com.adobe.creativesdk.aviary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class IntensitySliderView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Told of progress, start and stop of a drag, confirm (c) and cancel (d).
     */
    public interface a_2 {
        void a(IntensitySliderView sender, int value, boolean fromUser);

        void a(IntensitySliderView sender);

        void b(IntensitySliderView sender);

        void c(IntensitySliderView sender);

        void d(IntensitySliderView sender);
    }

    private final SeekBar seekBar;
    private final TextView valueView;
    private int min;
    private int max;
    private int shownMin;
    private int shownMax;
    private a_2 listener;

    public IntensitySliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.d(this);
            }
        });
        Button confirm = new Button(context);
        confirm.setText("Done");
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.c(this);
            }
        });
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        valueView = new TextView(context);
        addView(cancel);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueView);
        addView(confirm);
    }

    /**
     * Sets the range of values.
     */
    public void a(int min, int max) {
        this.min = min;
        this.max = max;
        seekBar.setMax(max - min);
    }

    /**
     * Sets the range that the shown value spans.
     */
    public void b(int min, int max) {
        shownMin = min;
        shownMax = max;
        showValue();
    }

    /**
     * Sets the value where the slider rests.
     */
    public void setNullValueAt(int value) {
        setProgress(value);
    }

    public void setProgress(int value) {
        seekBar.setProgress(value - min);
        showValue();
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    public void setTintColot(int color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setOnIntensitySliderListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        showValue();
        if (listener != null) {
            listener.a(this, progress + min, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.a(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.b(this);
        }
    }

    private void showValue() {
        int span = max - min;
        int shown = span == 0 ? getProgress() : shownMin + (getProgress() - min) * (shownMax - shownMin) / span;
        valueView.setText(String.valueOf(shown));
    }
}

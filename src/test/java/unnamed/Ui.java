package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.adobe.creativesdk.aviary.widget.IntensitySliderView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * What the tests do as a user would: start the host, tap, drag and wait.
 */
final class Ui {

    private Ui() {
    }

    /**
     * Starts HostActivity; background work that goes through Rx runs at once, so that each step
     * ends on the main loop.
     */
    static HostActivity start() {
        // The hook is global and is not reset here, so it holds for every later test in the same
        // JVM.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then. With 0, it
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, so about 5 s, then fails on the assert below.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Taps the tool at the position in the open panel's list and waits for the panel to take it.
     */
    static void pickTool(HostActivity host, int position) {
        RecyclerView list = (RecyclerView) host.findViewById(R.id.RecyclerView07);
        // The item must already be laid out, or the view holder is null and this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Gives delayed work of up to 200 ms time to run, then runs what that work posted for now.
        idle(200);
        idle(0);
    }

    static IntensitySliderView slider(HostActivity host) {
        return (IntensitySliderView) host.findViewById(R.id.IntensitySliderView01);
    }

    /**
     * Drags the slider's bar from its middle to the value and releases it; returns the value the
     * slider took.
     */
    static int drag(IntensitySliderView slider, int value, int min, int max) {
        // Relies on the slider's child order: 0 is cancel, 1 is the bar and 3 is confirm.
        SeekBar bar = (SeekBar) slider.getChildAt(1);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The drag starts at the bar's middle, which is value 0 for a symmetric range such as -30
        // to 30.
        float from = bar.getPaddingLeft() + width / 2f;
        // For example, a 600 px track with min -30, max 30 and value 20 gives 600 * 50 / 60 = 500
        // px past the left padding.
        float to = bar.getPaddingLeft() + width * (value - min) / (float) (max - min);
        touch(bar, MotionEvent.ACTION_DOWN, from);
        // A move halfway makes a drag rather than a jump.
        touch(bar, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
        idle(0);
        // Returns the slider's own value, which can differ from the one asked for by rounding.
        return slider.getProgress();
    }

    static void cancel(IntensitySliderView slider) {
        slider.getChildAt(0).performClick();
        idle(0);
    }

    static void confirm(IntensitySliderView slider) {
        slider.getChildAt(3).performClick();
        idle(0);
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event is stamped with the current time as both its down time and event time, at the
        // view's vertical middle.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}

/*
 * Robolectric tests of the perspective panel, driven through HostActivity and the Ui helpers. The
 * first picks two tools, drags and confirms the slider for each, applies, and checks the host's
 * single log line, the shown bitmap and the cleared panel. The next two feed the panel a failed
 * render and tap a tool after the panel stops. The last two check the params' adjustment rules and
 * the saved state's trip through a Parcel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.adobe.creativesdk.aviary.internal.headless.moa.Moa;
import com.adobe.creativesdk.aviary.panels.AbstractPanel;
import com.adobe.creativesdk.aviary.widget.IntensitySliderView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerspectivePanelTest {

    /**
     * Taps the entry and runs the main loop once, so the panel is open before the caller reads
     * host.panel, the tool list or the slider.
     */
    private static HostActivity openPerspective() {
        HostActivity host = Ui.start();
        host.findViewById(R.id.perspective_entry).performClick();
        Ui.idle(0);
        return host;
    }

    @Test
    public void correctsTwoToolsAndApplies() {
        HostActivity host = openPerspective();
        assertEquals(3, ((RecyclerView) host.findViewById(R.id.RecyclerView07)).getAdapter().getItemCount());
        IntensitySliderView slider = Ui.slider(host);

        Ui.pickTool(host, 2);
        assertEquals("Vertical", host.getTitle().toString());
        // Ui.drag returns the progress the slider actually took, which can differ from -12, so
        // later checks use the returned value and not the requested one.
        int vertical = Ui.drag(slider, -12, -30, 30);
        Ui.confirm(slider);
        Ui.pickTool(host, 0);
        int horizontal = Ui.drag(slider, 20, -30, 30);
        Ui.confirm(slider);
        host.findViewById(R.id.apply).performClick();
        Ui.idle(0);

        List<String> applied = Ui.logs("HostActivity");
        assertEquals(1, applied.size());
        // Only values that were set and confirmed appear, so straighten, never touched here, must
        // be absent.
        assertTrue(applied.get(0), applied.get(0).contains("vertical=" + vertical) && applied.get(0).contains("horizontal=" + horizontal));
        assertFalse(applied.get(0), applied.get(0).contains("straighten"));
        // MoaGL.executePerspective records its arguments as a list in the order horizontal,
        // vertical, straighten, preview, so the log must end with both angles in radians,
        // straighten 0.0 and preview false.
        assertTrue(applied.get(0), applied.get(0).endsWith("[executePerspective[" + Math.toRadians(horizontal) + ", "
                + Math.toRadians(vertical) + ", 0.0, false]]"));
        Bitmap result = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The renderer leaves pixels as they are, so the committed bitmap keeps the input's 480 by
        // 320 size.
        assertEquals(480, result.getWidth());
        assertEquals(320, result.getHeight());
        assertNull(host.panel);
    }

    @Test
    public void aFailedRenderShowsAToastAndHandsOnNoBitmap() {
        HostActivity host = openPerspective();
        Bitmap before = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.image)).getDrawable()).getBitmap();
        PerspectivePanel panel = (PerspectivePanel) host.panel;

        // The builder gets no bitmap, so the io's input is null; false reports the render as
        // failed.
        panel.onPerspectiveComplete(new Moa.MoaJniIO.a_2(host).b(), false);
        Ui.idle(0);

        assertEquals("Ops, something went wrong", ShadowToast.getTextOfLatestToast());
        // The host still logs the apply, yet the image must keep the bitmap it showed before.
        assertTrue(Ui.logs("HostActivity").get(0).startsWith("applied PERSPECTIVE"));
        assertEquals(before, ((BitmapDrawable) ((ImageView) host.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void aTapAfterDeactivationSelectsNothing() {
        HostActivity host = openPerspective();
        // Stopping clears the panel's active flag, so the later tap must neither reach
        // onToolSelected nor change the title from the panel's label.
        host.panel.onPanelStop();

        Ui.pickTool(host, 1);

        assertTrue(Ui.logs("PerspectivePanel").stream().noneMatch(line -> line.startsWith("onToolSelected")));
        assertEquals("Perspective", host.getTitle().toString());
    }

    @Test
    public void paramsCountAToolAsAdjustedWhenItIsNotZero() {
        PerspectivePanel.PerspectiveParams params = new PerspectivePanel.PerspectiveParams();
        assertFalse(params.hasAdjustments());
        params.setValue(1, 5);
        assertTrue(params.hasAdjustments());
        // Only tool 1 is non-zero, so it counts as adjusted and tool 0, still 0, does not.
        assertTrue(params.isAdjusted(1));
        assertFalse(params.isAdjusted(0));
        // Indices 1 and 3 both name straighten.
        String[] names = {"horizontal", "straighten", "vertical", "straighten"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], params.getToolName(i));
        }
    }

    @Test
    public void savedStateComesBackThroughAParcel() {
        PerspectivePanel.PanelState state = new PerspectivePanel.PanelState(new AbstractPanel.PanelSaveState());
        state.displayedChild = 1;
        state.selectedToolIndex = 2;
        state.selectedValue = -7;
        state.progress = 9;
        state.scrollPosition = 1;
        state.params = new PerspectivePanel.PerspectiveParams();
        state.params.setValue(2, 9);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find no data.
        parcel.setDataPosition(0);

        PerspectivePanel.PanelState read = PerspectivePanel.PanelState.CREATOR.createFromParcel(parcel);

        assertEquals(1, read.displayedChild);
        assertEquals(2, read.selectedToolIndex);
        assertEquals(-7, read.selectedValue);
        assertEquals(9, read.progress);
        assertEquals(1, read.scrollPosition);
        assertEquals(9, read.params.getValue(2));
    }
}

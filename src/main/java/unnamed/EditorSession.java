package unnamed;

import com.adobe.creativesdk.aviary.opengl.AviaryGLTextureView;

/**
 * What the host hands each panel: the view that shows the image and the host's accent colours.
 */
public class EditorSession {

    private final AviaryGLTextureView imageView;
    private final int[] colors;

    public EditorSession(AviaryGLTextureView imageView, int... colors) {
        this.imageView = imageView;
        // The varargs array is kept as given, not copied.
        this.colors = colors;
    }

    /**
     * Whether the host set accent colours for its panels.
     */
    public boolean c() {
        // With no colours passed, as HostActivity does, getColor throws
        // ArrayIndexOutOfBoundsException for any index, so check this first.
        return colors.length > 0;
    }

    public AviaryGLTextureView z() {
        return imageView;
    }

    public int getColor(int index) {
        return colors[index];
    }
}

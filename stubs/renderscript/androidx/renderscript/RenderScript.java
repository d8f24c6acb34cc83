// Stand-in for androidx.renderscript, which no registry here serves: the context that
// WidgetDraw's blur hands around. It holds nothing, since the blur runs on the CPU.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}

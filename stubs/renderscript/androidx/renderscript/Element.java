// Stand-in for androidx.renderscript, which no registry here serves: the pixel type. Only
// U8_4 (ARGB, 8 bits a channel) is used, so it carries no data.
package androidx.renderscript;

public class Element {

    public static Element U8_4(RenderScript renderScript) {
        return new Element();
    }
}

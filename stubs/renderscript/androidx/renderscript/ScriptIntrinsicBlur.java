// Stand-in for androidx.renderscript, which no registry here serves: a Gaussian blur of each
// ARGB channel on the CPU, one pass across and one down, with sigma half the radius.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        float sigma = radius / 2;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] across = new int[input.pixels.length];
        pass(input.pixels, across, input.width, input.height, 1, input.width, kernel);
        pass(across, output.pixels, input.height, input.width, input.width, 1, kernel);
    }

    /** Blurs lines of length n, pixels step apart, lines stride apart; edges repeat the last pixel. */
    private static void pass(int[] in, int[] out, int n, int lines, int step, int stride, float[] kernel) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < n; i++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = in[base + Math.min(n - 1, Math.max(0, i + k)) * step];
                    float w = kernel[k + r];
                    a += w * (p >>> 24);
                    red += w * ((p >> 16) & 0xFF);
                    green += w * ((p >> 8) & 0xFF);
                    blue += w * (p & 0xFF);
                }
                out[base + i * step] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(green) << 8 | Math.round(blue);
            }
        }
    }
}

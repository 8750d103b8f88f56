package obtator.jtscomponents.effect;

import java.awt.image.BufferedImage;

/**
 * Blurs an ARGB image: a box blur of the given radius, run the given number of times, with the
 * resulting alpha scaled by alpha/255. Source and destination may be the same image.
 */
public class GlowFilter {

  private final int radius;
  private final int amount;
  private final int alpha;

  public GlowFilter(int radius, int amount, int alpha) {
    this.radius = Math.max(0, radius);
    this.amount = Math.max(1, amount);
    this.alpha = Math.max(0, Math.min(255, alpha));
  }

  public BufferedImage filter(BufferedImage src, BufferedImage dst) {
    int w = src.getWidth();
    int h = src.getHeight();
    if (dst == null) {
      dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }
    int[] a = src.getRGB(0, 0, w, h, null, 0, w);
    int[] b = new int[a.length];
    for (int i = 0; i < amount; i++) {
      blur(a, b, w, h, true);
      blur(b, a, w, h, false);
    }
    if (alpha != 255) {
      for (int i = 0; i < a.length; i++) {
        int p = a[i];
        int na = ((p >>> 24) * alpha) / 255;
        a[i] = (na << 24) | (p & 0x00ffffff);
      }
    }
    dst.setRGB(0, 0, w, h, a, 0, w);
    return dst;
  }

  /**
   * One pass of a box blur along rows (horizontal) or columns, from in to out.
   */
  private void blur(int[] in, int[] out, int w, int h, boolean horizontal) {
    int lines = horizontal ? h : w;
    int len = horizontal ? w : h;
    int size = radius * 2 + 1;
    for (int line = 0; line < lines; line++) {
      for (int i = 0; i < len; i++) {
        int sa = 0, sr = 0, sg = 0, sb = 0;
        for (int k = -radius; k <= radius; k++) {
          int j = Math.max(0, Math.min(len - 1, i + k));
          int p = horizontal ? in[line * w + j] : in[j * w + line];
          sa += p >>> 24;
          sr += (p >> 16) & 0xff;
          sg += (p >> 8) & 0xff;
          sb += p & 0xff;
        }
        int v = ((sa / size) << 24) | ((sr / size) << 16) | ((sg / size) << 8) | (sb / size);
        if (horizontal) {
          out[line * w + i] = v;
        } else {
          out[i * w + line] = v;
        }
      }
    }
  }
}

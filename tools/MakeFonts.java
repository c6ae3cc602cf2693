// Makes SDF BMFont text fonts thin/book/bold (.fnt+.png) from DejaVu; run: java tools/MakeFonts.java <assets-dir>
import java.awt.*;
import java.awt.font.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;

/**
 * Generates three signed-distance-field bitmap fonts (thin, book, bold) in the BMFont text format,
 * each as a PNG atlas plus a .fnt descriptor. main calls make once per weight. make renders each
 * character of a fixed set at SCALE times the target size and turns it into a distance field with
 * sdf. It then takes the first atlas size that pack accepts, paints the glyph alphas into a white
 * ARGB page, and writes it with writePng along with the .fnt text. pack stores atlas positions in
 * each Glyph, and the painting and .fnt lines then read them.
 */
public class MakeFonts {
    static final String DIR = "/usr/share/fonts/truetype/dejavu/";
    /**
     * SIZE is the target pixel size and SCALE the supersampling factor, so glyphs are rendered at
     * 128. SPREAD is both the padding added around each box and the distance in target pixels over
     * which alpha ramps from mid to edge. GAP is the space left between atlas entries and at the
     * page border.
     */
    static final int SIZE = 32, SCALE = 4, SPREAD = 4, GAP = 1;

    /**
     * x and y are set by pack. A character with no ink keeps w, h and offsets at 0 and alpha null.
     */
    static class Glyph { int id, x, y, w, h, xoff, yoff, adv; int[] alpha; }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length != 1) { System.err.println("usage: java tools/MakeFonts.java <assets-dir>"); System.exit(1); }
        Path out = Paths.get(args[0], "fonts");
        Files.createDirectories(out);
        // Without ExtraLight the thin font is made from the same file as book.
        String thin = Files.exists(Paths.get(DIR + "DejaVuSans-ExtraLight.ttf")) ? "DejaVuSans-ExtraLight.ttf" : "DejaVuSans.ttf";
        make(DIR + thin, out, "thin");
        make(DIR + "DejaVuSans.ttf", out, "book");
        make(DIR + "DejaVuSans-Bold.ttf", out, "bold");
    }

    /**
     * 95 ASCII, 96 Latin-1, 96 Cyrillic and 7 extra ids: 294 in all, in this order.
     */
    static java.util.List<Integer> charset() {
        java.util.List<Integer> ids = new ArrayList<>();
        for (int c = 32; c <= 126; c++) ids.add(c);
        for (int c = 160; c <= 255; c++) ids.add(c);
        for (int c = 0x400; c <= 0x45F; c++) ids.add(c);
        // Dashes, the PIN/password mask bullet, ellipsis, euro and rouble signs, numero sign
        for (int c : new int[] {0x2013, 0x2014, 0x2022, 0x2026, 0x20AC, 0x20BD, 0x2116}) ids.add(c);
        return ids; // U+00AB and U+00BB are already in the Latin-1 range
    }

    static void make(String ttf, Path out, String name) throws Exception {
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(ttf));
        Font big = base.deriveFont((float) SIZE * SCALE);
        // A character the font lacks (ExtraLight has no U+2022) is taken from DejaVu Sans
        Font fallback = Font.createFont(Font.TRUETYPE_FONT, new File(DIR + "DejaVuSans.ttf")).deriveFont((float) SIZE * SCALE);
        // Identity transform, no antialiasing, fractional metrics, used for both metrics and
        // outlines.
        FontRenderContext frc = new FontRenderContext(null, false, true);
        // Metrics come from the SIZE font, not the scaled one, so ascent and lineHeight are
        // already in target pixels.
        LineMetrics lm = base.deriveFont((float) SIZE).getLineMetrics("Hg", frc);
        int ascent = Math.round(lm.getAscent());
        int lineHeight = Math.round(lm.getAscent() + lm.getDescent() + lm.getLeading());

        java.util.List<Glyph> glyphs = new ArrayList<>();
        for (int id : charset()) {
            Font f = big.canDisplay(id) ? big : fallback;
            // A character neither font has is left out of the atlas and the .fnt.
            if (!f.canDisplay(id)) continue;
            GlyphVector gv = f.createGlyphVector(frc, new String(Character.toChars(id)));
            Glyph g = new Glyph();
            g.id = id;
            // Example: an advance of 70.4 at 128 px gives 17.6, which rounds to 18.
            g.adv = Math.round(gv.getGlyphMetrics(0).getAdvanceX() / SCALE);
            Rectangle b = gv.getPixelBounds(frc, 0, 0);
            // Added before the empty check, so a space still gets a char line carrying its
            // advance.
            glyphs.add(g);
            if (b.isEmpty()) continue; // e.g. space: no box, only xadvance
            int left = Math.floorDiv(b.x, SCALE) - SPREAD, top = Math.floorDiv(b.y, SCALE) - SPREAD;
            // Left and top are floored and right and bottom ceiled (-floorDiv(-v)), then widened
            // by SPREAD. Example: b.x=-3, width 50 gives left -1-4=-5 and right 12+4=16, so w=21.
            int right = -Math.floorDiv(-(b.x + b.width), SCALE) + SPREAD, bottom = -Math.floorDiv(-(b.y + b.height), SCALE) + SPREAD;
            // top is relative to the baseline and yoffset to the line top. Example: ascent 30 and
            // top -27 give yoff 3.
            g.w = right - left; g.h = bottom - top; g.xoff = left; g.yoff = ascent + top;
            g.alpha = sdf(gv, left * SCALE, top * SCALE, g.w, g.h);
        }

        // Sizes are tried smallest first. pack overwrites every position, so the last, successful
        // call is the one kept.
        int[][] sizes = {{512, 512}, {1024, 512}, {1024, 1024}, {2048, 2048}};
        int W = 0, H = 0;
        for (int[] s : sizes) if (pack(glyphs, s[0], s[1])) { W = s[0]; H = s[1]; break; }
        if (W == 0) throw new IllegalStateException("glyphs do not fit");

        BufferedImage page = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        // Transparent white, so filtered edges blend toward white; only alpha carries the field.
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) page.setRGB(x, y, 0x00FFFFFF);
        for (Glyph g : glyphs)
            for (int y = 0; y < g.h; y++) for (int x = 0; x < g.w; x++)
                page.setRGB(g.x + x, g.y + y, (g.alpha[y * g.w + x] << 24) | 0xFFFFFF);
        writePng(page, out.resolve(name + ".png").toFile());

        StringBuilder sb = new StringBuilder();
        // Quotes are stripped so the quoted face field stays well-formed. spacing repeats the GAP
        // used in packing.
        sb.append("info face=\"").append(base.getFamily().replace("\"", "")).append("\" size=").append(SIZE)
          .append(" bold=0 italic=0 charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=")
          .append(GAP).append(',').append(GAP).append('\n');
        sb.append("common lineHeight=").append(lineHeight).append(" base=").append(ascent).append(" scaleW=").append(W)
          .append(" scaleH=").append(H).append(" pages=1 packed=0\n");
        sb.append("page id=0 file=\"").append(name).append(".png\"\n");
        sb.append("chars count=").append(glyphs.size()).append('\n');
        for (Glyph g : glyphs)
            sb.append("char id=").append(g.id).append(" x=").append(g.x).append(" y=").append(g.y).append(" width=").append(g.w)
              .append(" height=").append(g.h).append(" xoffset=").append(g.xoff).append(" yoffset=").append(g.yoff)
              .append(" xadvance=").append(g.adv).append(" page=0 chnl=0\n");
        sb.append("kernings count=0\n");
        Files.writeString(out.resolve(name + ".fnt"), sb.toString());
        System.out.println(name + ": " + glyphs.size() + " glyphs, lineHeight=" + lineHeight + " base=" + ascent + " atlas=" + W + "x" + H);
    }

    // Renders the glyph at SCALE x into a binary mask, then samples a signed distance field at target resolution.
    static int[] sdf(GlyphVector gv, int ox, int oy, int w, int h) {
        // The mask is SCALE times the glyph box, and ox and oy are already multiples of SCALE.
        int bw = w * SCALE, bh = h * SCALE;
        BufferedImage mask = new BufferedImage(bw, bh, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2 = mask.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setColor(Color.WHITE);
        // Translating by the box origin puts the box's top-left at the mask's 0,0.
        g2.fill(gv.getOutline(-ox, -oy));
        g2.dispose();
        boolean[] in = new boolean[bw * bh];
        byte[] px = ((java.awt.image.DataBufferByte) mask.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < in.length; i++) in[i] = (px[i] & 0xFF) > 127;
        // The search radius is SPREAD target pixels expressed in mask pixels (16).
        int r = SPREAD * SCALE;
        int[] alpha = new int[w * h];
        for (int ty = 0; ty < h; ty++) for (int tx = 0; tx < w; tx++) {
            // Samples at the centre of each target pixel's SCALE by SCALE block; for example tx=0
            // gives cx=2.
            int cx = tx * SCALE + SCALE / 2, cy = ty * SCALE + SCALE / 2;
            boolean inside = in[cy * bw + cx];
            // With no opposite pixel within r, best stays r squared and the value saturates.
            int best = r * r;
            for (int dy = -r; dy <= r; dy++) {
                int y = cy + dy;
                // Rows and offsets no closer than the current best cannot improve it.
                if (dy * dy >= best) continue;
                for (int dx = -r; dx <= r; dx++) {
                    int x = cx + dx, d2 = dx * dx + dy * dy;
                    if (d2 >= best) continue;
                    boolean v = x >= 0 && x < bw && y >= 0 && y < bh && in[y * bw + x]; // off-mask = outside
                    if (v != inside) best = d2;
                }
            }
            // Positive inside, negative outside, in target pixels. Example: inside with best 9
            // gives (3-0.5)/4=0.625, so alpha is 255*(0.5+0.625/8), about 147. Outside with best
            // 256 gives alpha 4.
            double d = (Math.sqrt(best) - 0.5) / SCALE * (inside ? 1 : -1);
            alpha[ty * w + tx] = (int) Math.round(255 * Math.max(0, Math.min(1, 0.5 + d / (2 * SPREAD))));
        }
        return alpha;
    }

    // Row packing, tallest glyphs first; returns false if the glyphs do not fit in w x h.
    static boolean pack(java.util.List<Glyph> glyphs, int w, int h) {
        java.util.List<Glyph> sorted = new ArrayList<>(glyphs);
        // Tallest first, so the first glyph in each row sets that row's height.
        sorted.sort((a, b) -> b.h - a.h);
        int x = GAP, y = GAP, rowH = 0;
        for (Glyph g : sorted) {
            // Empty glyphs take no space and point at 0,0.
            if (g.w == 0) { g.x = 0; g.y = 0; continue; }
            if (x + g.w + GAP > w) { x = GAP; y += rowH + GAP; rowH = 0; }
            // Fails as soon as a row's bottom plus GAP passes h, leaving earlier glyphs' positions
            // set.
            if (y + g.h + GAP > h) return false;
            g.x = x; g.y = y; x += g.w + GAP; rowH = Math.max(rowH, g.h);
        }
        return true;
    }

    static void writePng(BufferedImage img, File f) throws IOException {
        ImageWriter wr = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam p = wr.getDefaultWriteParam();
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(0f); // maximum deflate level
        // The image stream writes into the existing file without truncating it, so an older,
        // longer PNG would leave trailing bytes.
        f.delete();
        try (ImageOutputStream os = ImageIO.createImageOutputStream(f)) {
            wr.setOutput(os);
            wr.write(null, new IIOImage(img, null, null), p);
        }
        wr.dispose();
    }
}

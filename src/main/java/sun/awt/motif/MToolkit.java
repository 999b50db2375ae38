package sun.awt.motif;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sun.awt.PlatformFont;

/**
 * The X11 toolkit's own state: the native library (libx11device, loaded
 * from java.library.path), the display that it opens, the configuration
 * of the X screen, the font peers, and the peers' windows.
 */
public class MToolkit {
    /** The X screen: its size and the colour model of its TrueColor visual. */
    static GraphicsConfiguration config;

    private static final Map<Font, PlatformFont> fontPeers = new HashMap<>();

    static {
        String lib = System.mapLibraryName("x11device");
        File found = null;
        // The first directory of java.library.path that holds the file wins.
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            if (found == null && new File(dir, lib).isFile()) {
                found = new File(dir, lib);
            }
        }
        if (found != null) {
            System.load(found.getAbsolutePath());
        } else {
            // Falls back to the standard lookup, which throws UnsatisfiedLinkError when the
            // library is not found.
            System.loadLibrary("x11device");
        }
        // init needs the library loaded, and must run before anything reads config.
        int[] screen = init();
        // screen holds width, height, the red, green and blue masks, then the depth;
        // DirectColorModel takes the depth first.
        ColorModel cm = new DirectColorModel(screen[5], screen[2], screen[3], screen[4]);
        GraphicsDevice device = new GraphicsDevice() {
            public int getType() {
                return TYPE_RASTER_SCREEN;
            }

            public String getIDstring() {
                // The display name as the environment gives it; null when DISPLAY is unset.
                return System.getenv("DISPLAY");
            }

            public GraphicsConfiguration[] getConfigurations() {
                // config is read at call time, after the static block has assigned it.
                return new GraphicsConfiguration[] {config};
            }

            public GraphicsConfiguration getDefaultConfiguration() {
                return config;
            }
        };
        config = new GraphicsConfiguration() {
            public GraphicsDevice getDevice() {
                return device;
            }

            public ColorModel getColorModel() {
                return cm;
            }

            public ColorModel getColorModel(int transparency) {
                // Anything but opaque gets the default ARGB model, since the screen's model has no
                // alpha.
                return transparency == Transparency.OPAQUE ? cm : ColorModel.getRGBdefault();
            }

            public AffineTransform getDefaultTransform() {
                return new AffineTransform();
            }

            public AffineTransform getNormalizingTransform() {
                return new AffineTransform();
            }

            public Rectangle getBounds() {
                // The origin is 0, 0, with the screen's width and height.
                return new Rectangle(screen[0], screen[1]);
            }
        };
    }

    /** Opens the display; returns the screen's width, height, colour masks and depth. */
    private static native int[] init();

    /** Creates and maps a plain window with the background colour. */
    static native long createWindow(int x, int y, int w, int h, int rgb);

    static native void reshapeWindow(long window, int x, int y, int w, int h);

    /**
     * The font's peer: the X fonts that draw it, by XLFD. A logical font
     * also has a Unicode X font for the characters past Latin-1.
     */
    static synchronized PlatformFont getFontPeer(Font f) {
        // Peers are cached per Font under the lock and never removed; equal fonts share one.
        return fontPeers.computeIfAbsent(f, font -> {
            String name = font.getName().toLowerCase();
            // Logical names map to X families; any other name is used as the family itself, in
            // lower case.
            String family = name.equals("serif") ? "times"
                : name.equals("monospaced") || name.equals("dialoginput") ? "courier"
                : name.equals("sansserif") || name.equals("dialog") ? "helvetica" : name;
            // Bold italic 12-point Dialog gives "-*-helvetica-bold-o-normal--12-*-*-*-*-*-", then
            // the encoding.
            String xlfd = "-*-" + family + "-" + (font.isBold() ? "bold" : "medium") + "-"
                + (!font.isItalic() ? "r" : family.equals("times") ? "i" : "o")
                + "-normal--" + font.getSize() + "-*-*-*-*-*-";
            // Only a logical font, whose family differs from its name, gets the second, iso10646-1
            // name.
            return family.equals(name) ? new PlatformFont(xlfd + "iso8859-1")
                : new PlatformFont(xlfd + "iso8859-1", xlfd + "iso10646-1");
        });
    }
}

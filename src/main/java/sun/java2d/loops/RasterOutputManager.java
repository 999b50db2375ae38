package sun.java2d.loops;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;

import sun.java2d.DeviceClipping;
import sun.java2d.OutputManager;
import sun.java2d.SunGraphics2D;
import sun.java2d.pipe.LineStylePipe;
import sun.java2d.pipe.PixelDrawPipe;
import sun.java2d.pipe.PixelFillPipe;
import sun.java2d.pipe.TextPipe;
import sun.java2d.pipe.TranslateablePipe;

/**
 * Chooses the pipes of a graphics whose device draws into a raster: the
 * device itself where it can draw the call, else the generic path.
 */
public final class RasterOutputManager implements OutputManager {
    private static final RasterOutputManager manager = new RasterOutputManager();

    /** Text with the platform's fonts unless the property sun.java2d.platformfont is false. */
    private static final boolean platformFont =
        !"false".equals(System.getProperty("sun.java2d.platformfont"));

    public static RasterOutputManager getManager() {
        return manager;
    }

    public static boolean usesPlatformFont() {
        return platformFont;
    }

    /**
     * Draw and fill go to the device while the transform is at most an
     * integer translation, the paint an opaque Color, the mode paint or XOR
     * and the clip a rectangle; text goes to it in the same state, or, drawn
     * without platform fonts, under any transform. The device gets the clip,
     * the translation and the line attributes.
     */
    public void validatePipe(SunGraphics2D sg) {
        Shape clip = sg.getCompClip();
        Rectangle r = clip.getBounds();
        // Rectangular means a Rectangle, or an Area that is one. The paint must be a fully opaque
        // Color, and the mode XOR (xorColor set) or the SrcOver composite.
        boolean simple = (clip instanceof Rectangle || new Area(clip).isRectangular())
            && sg.paint instanceof Color && ((Color) sg.paint).getAlpha() == 255
            && (sg.xorColor != null || sg.composite == AlphaComposite.SrcOver);
        // Scale, shear or fractional translation send draw and fill down the generic path.
        boolean device = simple && sg.transformState <= SunGraphics2D.TRANSFORM_INT_TRANSLATE;
        // The device gets the bounds of the clip, which are the clip itself only when it is
        // rectangular; with no user clip its clip is removed.
        if (sg instanceof DeviceClipping) {
            if (sg.usrClip == null) {
                ((DeviceClipping) sg).removeClip();
            } else {
                ((DeviceClipping) sg).changeClip(r.x, r.y, r.width, r.height, true);
            }
        }
        // The device is given the translation only when it draws the call; otherwise its origin
        // stays at 0, 0.
        if (sg instanceof TranslateablePipe) {
            ((TranslateablePipe) sg).setOrigin(device ? (int) sg.transform.getTranslateX() : 0,
                                               device ? (int) sg.transform.getTranslateY() : 0);
        }
        // Every pipe is reset first so that a device pipe chosen in an earlier state does not
        // survive into this one.
        sg.drawpipe = SunGraphics2D.genericpipe;
        sg.fillpipe = SunGraphics2D.genericpipe;
        sg.textpipe = SunGraphics2D.genericpipe;
        if (device && sg instanceof PixelFillPipe) {
            sg.fillpipe = (PixelFillPipe) sg;
        }
        // Device drawing needs a BasicStroke, since the line attributes the device gets are read
        // from it.
        if (device && sg instanceof PixelDrawPipe && sg.stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) sg.stroke;
            if (sg instanceof LineStylePipe) {
                ((LineStylePipe) sg).setLineAttrs(1f, bs.getLineWidth(), bs.getDashArray(),
                                                  bs.getDashPhase(), bs.getEndCap(),
                                                  bs.getLineJoin());
            }
            sg.drawpipe = (PixelDrawPipe) sg;
        }
        // With platform fonts, text needs the device state. Without them, the simple state is
        // enough under any transform, but nonDGATextPipe must be set.
        if (platformFont ? device && sg instanceof TextPipe : simple && sg.nonDGATextPipe != null) {
            sg.textpipe = platformFont ? (TextPipe) sg : sg.nonDGATextPipe;
        }
    }
}

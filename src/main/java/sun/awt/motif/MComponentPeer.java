package sun.awt.motif;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;

/**
 * The X11 peer of a component: one plain mapped X window with the
 * component's bounds and background, on which the peer's graphics draw.
 */
public class MComponentPeer {
    Component target;
    /** Changes whenever the component is reshaped through the peer. */
    int serialNum;
    /** The X window, read by the native side. */
    long window;

    public MComponentPeer(Component target) {
        this.target = target;
        Rectangle b = target.getBounds();
        // The window is made once, from the bounds and background as they are now, so the
        // component must have a background; later moves reach the window only through reshape.
        window = MToolkit.createWindow(b.x, b.y, b.width, b.height, target.getBackground().getRGB());
    }

    /** A graphics on the window, in the component's colour and font. */
    public Graphics getGraphics() {
        X11Graphics g = new X11Graphics(this);
        g.setColor(target.getForeground());
        Font f = target.getFont();
        // A component without a font of its own draws in plain 12-point Dialog.
        g.setFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12));
        return g;
    }

    public ColorModel getColorModel() {
        return MToolkit.config.getColorModel();
    }

    public Image createImage(ImageProducer producer) {
        return new X11Image(producer);
    }

    /** Reshapes the component and its window. */
    public void reshape(int x, int y, int w, int h) {
        target.setBounds(x, y, w, h);
        MToolkit.reshapeWindow(window, x, y, w, h);
        // Bumped only after both the component and its window have been moved.
        serialNum++;
    }
}

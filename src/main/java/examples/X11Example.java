/*
 * Builds a Canvas that is never added to a frame, creates its X11 peer (and so a native window)
 * from the canvas bounds and background, and draws onto the peer's graphics. The drawing covers
 * outline and filled primitives, an even-odd path, a dashed stroke, XOR mode, a clip, a
 * translation, a rotation on a separate graphics, a gradient, text, an indexed MemoryImageSource
 * image, an RGB BufferedImage, copyArea and clearRect. All of this runs once on the main thread,
 * which then blocks on standard input.
 */
package examples;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import sun.awt.motif.MComponentPeer;

/**
 * Draws through the X11 graphics of a component that is never shown, on
 * its peer's window, and keeps the window open until Enter is pressed.
 */
public class X11Example {
    public static void main(String[] args) throws Exception {
        Canvas c = new Canvas();
        c.setBounds(0, 0, 480, 360);
        c.setBackground(new Color(0xf0f0e0));
        // Bounds and background must be set before this line, because the peer's constructor reads
        // both to create and map the window.
        MComponentPeer peer = new MComponentPeer(c);
        Graphics2D g = (Graphics2D) peer.getGraphics();
        g.setColor(Color.blue);
        g.drawLine(10, 10, 110, 40);
        g.drawRect(10, 50, 100, 40);
        g.drawOval(120, 10, 80, 40);
        g.fillOval(120, 50, 80, 40);
        g.drawArc(210, 10, 80, 80, 30, 240);
        g.fillArc(300, 10, 80, 80, 30, 120);
        g.drawRoundRect(390, 10, 80, 40, 20, 20);
        g.fillRoundRect(390, 55, 80, 35, 20, 20);
        g.setColor(new Color(0x008000));
        g.fillPolygon(new Polygon(new int[] {10, 60, 110, 85, 35}, new int[] {150, 100, 150, 190, 190}, 5));
        Path2D twoRings = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        twoRings.append(new java.awt.Rectangle(120, 100, 80, 90), false);
        twoRings.append(new java.awt.Rectangle(140, 120, 40, 50), false);
        g.fill(twoRings);
        g.setColor(Color.red);
        g.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10,
                                    new float[] {15, 10}, 0));
        g.drawLine(210, 110, 380, 110);
        g.setStroke(new BasicStroke());
        g.fillRect(210, 130, 60, 60);
        // The second square overlaps the red one by 30 by 40 pixels, where the XOR result shows;
        // setPaintMode afterwards restores normal painting for everything drawn after it.
        g.setXORMode(Color.white);
        g.fillRect(240, 150, 60, 60);
        g.setPaintMode();
        // The 40-pixel clip square shows only the top-left quarter of the 80-pixel circle, and
        // setClip(null) then lifts the clip again.
        g.setClip(390, 100, 40, 40);
        g.setColor(Color.magenta);
        g.fillOval(390, 100, 80, 80);
        g.setClip(null);
        // The rectangle and its text land at device (10, 220); the opposite translate returns g to
        // the identity before the rotated and gradient drawing.
        g.translate(10, 220);
        g.setColor(Color.black);
        g.drawRect(0, 0, 60, 40);
        g.drawString("moved", 5, 25);
        g.translate(-10, -220);
        // Rotating a copy from create() leaves g's transform as it is, so the later drawing is not
        // rotated.
        Graphics2D r = (Graphics2D) g.create();
        r.rotate(Math.PI / 8, 120, 240);
        r.fillRect(100, 220, 60, 30);
        r.dispose();
        g.setPaint(new GradientPaint(180, 0, Color.yellow, 300, 0, Color.blue));
        g.fillRect(180, 220, 120, 40);
        g.setColor(Color.black);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString("X11Graphics text", 310, 240);
        byte[] pixels = new byte[40 * 40];
        for (int i = 0; i < pixels.length; i++) {
            // Each index is (row / 10 + column / 10) mod 3, which gives 10-pixel squares cycling
            // through the three palette entries; for example, pixel 415 is row 10, column 15, so
            // (1 + 1) % 3 = 2.
            pixels[i] = (byte) ((i / 40 / 10 + i % 40 / 10) % 3);
        }
        IndexColorModel icm = new IndexColorModel(8, 3, new byte[] {(byte) 255, 0, 0},
                                                  new byte[] {0, (byte) 160, 0},
                                                  new byte[] {0, 0, (byte) 255});
        // Because it is made through the peer, this is an X11Image, and its MemoryImageSource
        // delivers byte pixels with this one IndexColorModel.
        Image img = peer.createImage(new MemoryImageSource(40, 40, icm, pixels, 0, 40));
        g.drawImage(img, 10, 280, null);
        BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // Red rises with x and green with y in steps of 6, up to 234 at 39, while blue
                // stays at 128.
                bi.setRGB(x, y, x * 6 << 16 | y * 6 << 8 | 128);
            }
        }
        g.drawImage(bi, 60, 280, null);
        // The 90 by 40 strip from x = 10 holds both images (10..50 and 60..100), and it is copied
        // 100 pixels to the right.
        g.copyArea(10, 280, 90, 40, 100, 0);
        g.clearRect(130, 290, 20, 20);
        System.out.println("Drawn; press Enter to close.");
        // Reading one byte keeps main from returning until Enter is pressed.
        System.in.read();
    }
}

package sun.java2d.loops;

import java.awt.Color;
import java.awt.Font;

/** The loop that draws a string's glyphs into ImageData. */
public abstract class DrawString extends GraphicsPrimitive {
    public static String getMethodSignature() {
        return "DrawString(ImageData,String,float,float,Color,Font,double[],boolean,boolean)";
    }

    /**
     * Loops are located by exact equality with this string, so its parameter list must stay in
     * step with the abstract method below.
     */
    protected DrawString(int priority) {
        super(getMethodSignature(), priority);
    }

    /**
     * Draws s with its baseline origin at the device position (x, y); the
     * glyphs of the font at size 1 are mapped by the scale and shear of
     * matrix, the text matrix.
     */
    public abstract void DrawString(ImageData id, String s, float x, float y, Color color,
                                    Font font, double[] matrix, boolean antialiased,
                                    boolean fractionalMetrics);
}

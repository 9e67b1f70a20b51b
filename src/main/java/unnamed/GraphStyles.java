/*
 * Shared fonts, alpha composites and strokes, created once as constants so painters can switch
 * styles without allocating.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;

public final class GraphStyles {
 
    /**
     * Fonts use the default family (null name) in plain style, from 8 up to 24 points.
     */
    public static final Font FONT_TINY = new Font(null,Font.PLAIN,8);
    public static final Font FONT_SMALL = new Font(null,Font.PLAIN,9);
    public static final Font FONT_MEDIUM = new Font(null,Font.PLAIN,10);
    public static final Font FONT_LARGE = new Font(null,Font.PLAIN,12);
    public static final Font FONT_XLARGE = new Font(null,Font.PLAIN,14);
    public static final Font FONT_HUGE = new Font(null,Font.PLAIN,24);
   
    /**
     * Every composite draws source over destination and differs only in alpha, from 0.12 to 1.0;
     * painters set one before a fill and then restore COMPOSITE_OPAQUE.
     */
    public static final Composite COMPOSITE_FAINT = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.12F);
    public static final Composite COMPOSITE_LIGHT = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25F);
    public static final Composite COMPOSITE_STRONG = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.65F);
    public static final Composite COMPOSITE_MEDIUM = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45F);
    public static final Composite COMPOSITE_OPAQUE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F);
    /**
     * Dash of 5 units followed by a gap of 8, used by dashedStroke.
     */
    private static final float[] dashPattern = new float[]{5f, 8f};
    /**
     * One-unit dashed line with round caps and joins, miter limit 1, dash phase 0.
     */
    public static final BasicStroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, dashPattern, 0);
    /**
     * The solid strokes share round caps and joins and differ only in width, from 1 to 3.
     */
    public static final BasicStroke thinStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final BasicStroke mediumStroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final BasicStroke thickStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final BasicStroke heavyStroke = new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
}

/*
 * Wraps a Graphics2D for tests: every call is forwarded to g, and text drawn through the two
 * String drawString overloads is also appended to texts, in drawing order. create() returns
 * another recorder around g.create() that shares the same list. As a result, text painted by child
 * components, or through the inherited create(x, y, w, h), which calls create(), lands in one
 * list. Only the strings are kept, not their positions, colour or font.
 */
package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Paints through another Graphics2D and keeps the strings drawn, so a test can read what a view shows. */
final class TextRecorder extends Graphics2D {
	/**
	 * Shared by a recorder and every copy made from it; strings are only ever appended here.
	 */
	final List<String> texts;
	/**
	 * Receives every call, so the painting itself is the same as without the wrapper.
	 */
	private final Graphics2D g;

	TextRecorder(Graphics2D g) {
		this(g, new ArrayList<String>());
	}

	/**
	 * Used by create() to hand the existing list to the copy.
	 */
	private TextRecorder(Graphics2D g, List<String> texts) {
		this.g = g;
		this.texts = texts;
	}

	/**
	 * Shapes, lines and fills are forwarded without being recorded.
	 */
	public void draw(Shape pa) { g.draw(pa); }
	public boolean drawImage(Image pa, AffineTransform pb, ImageObserver pc) { return g.drawImage(pa, pb, pc); }
	public void drawImage(BufferedImage pa, BufferedImageOp pb, int pc, int pd) { g.drawImage(pa, pb, pc, pd); }
	public void drawRenderedImage(RenderedImage pa, AffineTransform pb) { g.drawRenderedImage(pa, pb); }
	public void drawRenderableImage(RenderableImage pa, AffineTransform pb) { g.drawRenderableImage(pa, pb); }
	/**
	 * The text is recorded before it is drawn, so it is listed even when it falls outside the
	 * clip. Graphics.drawChars and drawBytes build a String and call this overload, so their text
	 * is recorded too.
	 */
	public void drawString(String pa, int pb, int pc) { texts.add(pa); g.drawString(pa, pb, pc); }
	public void drawString(String pa, float pb, float pc) { texts.add(pa); g.drawString(pa, pb, pc); }
	/**
	 * Attributed text and glyph vectors are drawn but not recorded, so a view that paints text
	 * this way leaves no entry in texts.
	 */
	public void drawString(AttributedCharacterIterator pa, int pb, int pc) { g.drawString(pa, pb, pc); }
	public void drawString(AttributedCharacterIterator pa, float pb, float pc) { g.drawString(pa, pb, pc); }
	public void drawGlyphVector(GlyphVector pa, float pb, float pc) { g.drawGlyphVector(pa, pb, pc); }
	public void fill(Shape pa) { g.fill(pa); }
	public boolean hit(Rectangle pa, Shape pb, boolean pc) { return g.hit(pa, pb, pc); }
	public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
	public void setComposite(Composite pa) { g.setComposite(pa); }
	public void setPaint(Paint pa) { g.setPaint(pa); }
	public void setStroke(Stroke pa) { g.setStroke(pa); }
	public void setRenderingHint(RenderingHints.Key pa, Object pb) { g.setRenderingHint(pa, pb); }
	public Object getRenderingHint(RenderingHints.Key pa) { return g.getRenderingHint(pa); }
	public void setRenderingHints(Map<?, ?> pa) { g.setRenderingHints(pa); }
	public void addRenderingHints(Map<?, ?> pa) { g.addRenderingHints(pa); }
	public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
	/**
	 * Transforms change only g; the recorded strings carry no coordinates, so they are unaffected.
	 */
	public void translate(int pa, int pb) { g.translate(pa, pb); }
	public void translate(double pa, double pb) { g.translate(pa, pb); }
	public void rotate(double pa) { g.rotate(pa); }
	public void rotate(double pa, double pb, double pc) { g.rotate(pa, pb, pc); }
	public void scale(double pa, double pb) { g.scale(pa, pb); }
	public void shear(double pa, double pb) { g.shear(pa, pb); }
	public void transform(AffineTransform pa) { g.transform(pa); }
	public void setTransform(AffineTransform pa) { g.setTransform(pa); }
	public AffineTransform getTransform() { return g.getTransform(); }
	public Paint getPaint() { return g.getPaint(); }
	public Composite getComposite() { return g.getComposite(); }
	public void setBackground(Color pa) { g.setBackground(pa); }
	public Color getBackground() { return g.getBackground(); }
	public Stroke getStroke() { return g.getStroke(); }
	public void clip(Shape pa) { g.clip(pa); }
	/**
	 * The font render context and metrics come from g, so text measured through the wrapper
	 * matches what g draws.
	 */
	public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
	/**
	 * The copy wraps g's own copy, so its transform and clip changes stay off g, while its strings
	 * join the shared list.
	 */
	public Graphics create() { return new TextRecorder((Graphics2D) g.create(), texts); }
	public Color getColor() { return g.getColor(); }
	public void setColor(Color pa) { g.setColor(pa); }
	public void setPaintMode() { g.setPaintMode(); }
	public void setXORMode(Color pa) { g.setXORMode(pa); }
	public Font getFont() { return g.getFont(); }
	public void setFont(Font pa) { g.setFont(pa); }
	public FontMetrics getFontMetrics(Font pa) { return g.getFontMetrics(pa); }
	/**
	 * Clip queries are answered by g, so views that skip painting outside the clip see the clip
	 * that g actually applies.
	 */
	public Rectangle getClipBounds() { return g.getClipBounds(); }
	public void clipRect(int pa, int pb, int pc, int pd) { g.clipRect(pa, pb, pc, pd); }
	public void setClip(int pa, int pb, int pc, int pd) { g.setClip(pa, pb, pc, pd); }
	public Shape getClip() { return g.getClip(); }
	public void setClip(Shape pa) { g.setClip(pa); }
	public void copyArea(int pa, int pb, int pc, int pd, int pe, int pf) { g.copyArea(pa, pb, pc, pd, pe, pf); }
	public void drawLine(int pa, int pb, int pc, int pd) { g.drawLine(pa, pb, pc, pd); }
	public void fillRect(int pa, int pb, int pc, int pd) { g.fillRect(pa, pb, pc, pd); }
	public void clearRect(int pa, int pb, int pc, int pd) { g.clearRect(pa, pb, pc, pd); }
	public void drawRoundRect(int pa, int pb, int pc, int pd, int pe, int pf) { g.drawRoundRect(pa, pb, pc, pd, pe, pf); }
	public void fillRoundRect(int pa, int pb, int pc, int pd, int pe, int pf) { g.fillRoundRect(pa, pb, pc, pd, pe, pf); }
	public void drawOval(int pa, int pb, int pc, int pd) { g.drawOval(pa, pb, pc, pd); }
	public void fillOval(int pa, int pb, int pc, int pd) { g.fillOval(pa, pb, pc, pd); }
	public void drawArc(int pa, int pb, int pc, int pd, int pe, int pf) { g.drawArc(pa, pb, pc, pd, pe, pf); }
	public void fillArc(int pa, int pb, int pc, int pd, int pe, int pf) { g.fillArc(pa, pb, pc, pd, pe, pf); }
	public void drawPolyline(int[] pa, int[] pb, int pc) { g.drawPolyline(pa, pb, pc); }
	public void drawPolygon(int[] pa, int[] pb, int pc) { g.drawPolygon(pa, pb, pc); }
	public void fillPolygon(int[] pa, int[] pb, int pc) { g.fillPolygon(pa, pb, pc); }
	/**
	 * Images are forwarded with their observers unchanged.
	 */
	public boolean drawImage(Image pa, int pb, int pc, ImageObserver pd) { return g.drawImage(pa, pb, pc, pd); }
	public boolean drawImage(Image pa, int pb, int pc, int pd, int pe, ImageObserver pf) { return g.drawImage(pa, pb, pc, pd, pe, pf); }
	public boolean drawImage(Image pa, int pb, int pc, Color pd, ImageObserver pe) { return g.drawImage(pa, pb, pc, pd, pe); }
	public boolean drawImage(Image pa, int pb, int pc, int pd, int pe, Color pf, ImageObserver pg) { return g.drawImage(pa, pb, pc, pd, pe, pf, pg); }
	public boolean drawImage(Image pa, int pb, int pc, int pd, int pe, int pf, int pg, int ph, int pi, ImageObserver pj) { return g.drawImage(pa, pb, pc, pd, pe, pf, pg, ph, pi, pj); }
	public boolean drawImage(Image pa, int pb, int pc, int pd, int pe, int pf, int pg, int ph, int pi, Color pj, ImageObserver pk) { return g.drawImage(pa, pb, pc, pd, pe, pf, pg, ph, pi, pj, pk); }
	/**
	 * Disposes only the wrapped g; the list stays readable after painting ends.
	 */
	public void dispose() { g.dispose(); }
}

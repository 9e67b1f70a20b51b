/*
 * Prints a Swing component scaled so its width fills the page's imageable width, spreading its
 * height over as many pages as needed. printDocument shows the print dialog and, if it is
 * accepted, may compute page breaks, widens the paper's imageable area and starts the job. The
 * printer then calls print for each page index until it returns NO_SUCH_PAGE. The print method
 * handles three layouts: plain vertical slicing, a single strip from startY to endY, and pages
 * that break at child component boundaries.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JComponent;

public final class ComponentPrinter implements Printable {

    private JComponent component;
    private boolean fitToPage;
    private boolean splitByComponents;
    private PageFormat pageFormat;
    private PrinterJob printerJob;
    
    /**
     * Offsets in component coordinates where each page ends when splitting by components. Page i
     * shows the range from entry i-1, or 0, up to entry i.
     */
    private Vector pageBreaks;
    private String watermark = "(C)ExampleSoft";
    
    /**
     * -1 means the whole component. A value of 0 or more prints only the strip from startY to
     * endY, on one page.
     */
    public int startY = -1;
	public int endY = -1;
    
    public ComponentPrinter(JComponent component) {
        this.component = component;
        initPrinter();
    }
    
    private ComponentPrinter(JComponent component, int startY, int endY) {
		this.component = component;
		initPrinter();
		this.startY = startY;
		this.endY = endY;
	}
    
    
    private void initPrinter() {
        fitToPage = false;
        splitByComponents = false;
        printerJob = PrinterJob.getPrinterJob();
        pageFormat = printerJob.defaultPage();
        pageFormat.setOrientation(PageFormat.PORTRAIT);
    }
    
    public final void setOrientation(int orientation) {
        pageFormat.setOrientation(orientation);
    }
    
    public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Dimension size = component.getSize();
        double height = size.getHeight();
        double imageHeight = pageFormat.getImageableHeight();
        double width = size.getWidth();
        double imageWidth = pageFormat.getImageableWidth();

        // partial printing
        if (startY>=0) height = endY - startY;
        
        
        
        // xScale is applied to both axes, which keeps the aspect ratio. yScale is used only when
        // fitToPage is set.
        double xScale = imageWidth / width;
        double yScale = imageHeight / height;
        // Example: a 1000 by 3000 component on a 500 by 700 imageable area gives xScale 0.5, a
        // scaled height of 1500, and ceil(1500 / 700) = 3 pages.
        int pageCount = (int)Math.ceil((double)height / (double)imageHeight * xScale );
        
        if (splitByComponents)
            pageCount = pageBreaks.size();
        
        else if (fitToPage)
            pageCount = 1;
        
        else if (startY>=0)
        	pageCount = 1;
        
        if (pageIndex >= pageCount)
            return Printable.NO_SUCH_PAGE;
        
        Graphics2D g2d = (Graphics2D)graphics;
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
        		RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2d.scale(xScale, xScale);
        
        // This scale is applied on top of the xScale already set.
        if (fitToPage) {
            double scale = Math.min(xScale, yScale);
            g2d.scale(scale, scale);
        
        } else if (splitByComponents) {
            if (pageIndex > 0)
                g2d.translate(0, -((Double)pageBreaks.get(pageIndex-1)).doubleValue());
        
        } else {
            // Each page advances by imageHeight / xScale component units, so page 1 in the example
            // starts at 1400. Any startY is subtracted as well.
            double newXOrigin = -pageIndex * imageHeight / xScale;
            g2d.translate(0, -Math.max(startY, 0) + newXOrigin);
        }
        
        component.paint(g2d);
        
        // Paints white from this page's break downward, which hides the components that belong to
        // the next page.
        if (splitByComponents) {
            double blankAreaTop = ((Double)pageBreaks.get(pageIndex)).doubleValue();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, (int)blankAreaTop, (int)imageWidth,   (int)blankAreaTop + (int)imageHeight);
        }
        
        // Undoing the offset places the watermark at the top left of the page.
        if (splitByComponents) {
            if (pageIndex > 0)
                g2d.translate(0, ((Double)pageBreaks.get(pageIndex-1)).doubleValue());
        
        } else {
            double newXOrigin = -pageIndex * imageHeight / xScale;
            g2d.translate(0, Math.max(startY, 0) - newXOrigin);
        }
        
        g2d.setColor(Color.BLACK);
        g2d.setFont(new Font("Verdanna", 2, 8));
        g2d.drawString(watermark, 0, 10);
 
        return Printable.PAGE_EXISTS;
    }
    
    public final void printDocument() {
        printerJob.setPrintable(this, pageFormat);
        try {
            if (printerJob.printDialog()) {
                if (splitByComponents)
                    computePageBreaks();
                
                Paper paper = pageFormat.getPaper();     
                
                // getPaper returns a copy, so oldpaper keeps the original area and is restored
                // after printing.
                Paper oldpaper =  pageFormat.getPaper();     
                // Stretches the imageable area from its origin to the paper's right and bottom
                // edges.
                paper.setImageableArea(paper.getImageableX(), paper.getImageableY(),
                        paper.getWidth() - paper.getImageableX(), paper.getHeight() - paper.getImageableY());
                
                // partial printing
                
                if (startY>=0) {
                	// For a strip, the area's height becomes the strip height times page width
                	// over component width; 200 units at scale 0.5 gives 100.
                	double compwidth = this.component.getWidth();
                	double page_width = pageFormat.getImageableWidth();
                	
                	double scale = page_width/compwidth;
                	
                paper.setImageableArea(paper.getImageableX(), paper.getImageableY(),
                        paper.getWidth() - paper.getImageableX(),  (endY-startY)*scale);
                }
                
                pageFormat.setPaper(paper);
                
                printerJob.setPrintable(this, pageFormat);
                printerJob.print();
                
                pageFormat.setPaper(oldpaper);
            }
        } catch (PrinterException e) {
            MainWindow.showError("Erreur lors de l'impression du document: " + e.getMessage());
        }
    }
    
    private void computePageBreaks() {
        // Greedy packing: children are stacked on a page until the next one would overflow it, and
        // a break is then recorded at the total height placed so far. For example, heights 300,
        // 300 and 300 on a 700-high page give breaks [600, 900], which is two pages.
        pageBreaks = new Vector();
        
        // What's the height available?
        double imageHeight = pageFormat.getImageableHeight();
        double cumulatedChildHeight = 0d; 
        double cumulatedBlankSpace = 0d; 
        double nextPageBreak;
        double deltaWithLastBreak;
        
        int componentHeightWithInsets; 
        for (int i = 0; i < component.getComponentCount(); i++) {
            componentHeightWithInsets = 0;
            
            // Under GridBagLayout, a child's top and bottom insets count toward its height.
            if (component.getLayout() instanceof GridBagLayout) {
                componentHeightWithInsets = ((GridBagLayout)component.getLayout()).getConstraints(component.getComponent(i)).insets.bottom 
                + ((GridBagLayout)component.getLayout()).getConstraints(component.getComponent(i)).insets.top
                ;
            }
            
            double h = component.getComponent(i).getSize().getHeight() + componentHeightWithInsets;
            // A child taller than a page fits on no page, so splitting is turned off and print
            // falls back to plain slicing.
            if (h > imageHeight) {
                splitByComponents = false;
                return;
            }
        
            deltaWithLastBreak = cumulatedChildHeight+h - imageHeight;
            // A delta of exactly 0 still fits, so a child that fills the rest of the page stays on
            // it.
            if (deltaWithLastBreak > 0) {
                cumulatedBlankSpace += cumulatedChildHeight; 
                nextPageBreak = cumulatedBlankSpace;
                cumulatedChildHeight = h;
                pageBreaks.add(new Double(nextPageBreak));

            } else {
                cumulatedChildHeight += h;
            }
        }
        
        // The last break closes the final page, so pageBreaks.size() equals the page count.
        nextPageBreak = cumulatedBlankSpace + cumulatedChildHeight;
        pageBreaks.add(new Double(nextPageBreak));
    }
}

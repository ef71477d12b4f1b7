package com.elvovex.lib.base.gui.swing;

import com.elvovex.lib.text.translate.Translator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * This is a utility for printing Swing components.
 */
public class PrintUtility implements Printable {
	
    private Component component;

    private PrintUtility(Component component) {
        this.component = component;
    }

    /**
     * Prints the component. Will show a dialog.
     * @param component The component.
     * @throws PrinterException if error;
     */
    public static void print(Component component) throws PrinterException {
    	PageFormat pf = new PageFormat();
    	pf.setOrientation(PageFormat.PORTRAIT);
        PrintUtility.print(component, pf);
    }

    /**
     * Prints the component.
     * @param component The component.
     * @param pf The page format to use.
     * @throws PrinterException if error.
     */
    public static void print(Component component, PageFormat pf) throws PrinterException {
        new PrintUtility(component).print(pf);
    }

    /**
     * Prints the component.
     * @param pf The page format to use.
     * @throws PrinterException if error.
     */
    private void print(PageFormat pf) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(Translator.getString("label.Document[i18n]：文档"));
		// A component that prints itself is used directly; otherwise this class slices it into
		// pages.
		if (component instanceof Printable) {
			job.setPrintable((Printable)component, pf);
		}
		else {
			job.setPrintable(this, pf);
		}
		// Printing only starts if the user confirms the dialog.
		if (job.printDialog()) {
			 job.print();
		}
	}

    /**
     * Scales the component to the page width and cuts it into vertical strips of one page height
     * each.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2 = (Graphics2D)g;
  
        // get size
        Dimension size = component.getSize();
        double panelWidth = size.width;
        double panelHeight = size.height;
        double pageHeight = pf.getImageableHeight();
        double pageWidth = pf.getImageableWidth();
        // Example: a 600-wide panel on a 450-wide imageable area gives scale 0.75.
        double scale = pageWidth / panelWidth;

        // calculate total number of pages
        int totalNumPages = (int)Math.ceil(scale * panelHeight / pageHeight);

        // check if current page is valid
        if (pageIndex >= totalNumPages) {
            return Printable.NO_SUCH_PAGE;
        }
  
        // translate to printable part of page
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Shifts up by whole page heights in page space, applied before scaling, so page 1 shows
        // the second strip.
        g2.translate(0, -pageIndex * pageHeight);
        g2.scale(scale, scale);
      
        // paint component
        component.paint(g2);
        return Printable.PAGE_EXISTS;
    }

}

/*
 * Prints a 400 by 1200 panel through PrintUtility with a PostScript stream service as the only
 * printer, confirms the print dialog by clicking its button from the test thread, and counts the
 * pages written to the buffer.
 */
package com.elvovex.lib.base.gui.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display (CI runs the tests under xvfb-run). */
public class PrintUtilityWindowTest {

	/** The component is printed after the dialog, scaled to the page width and cut into pages. */
	@Test
	public void printsTheComponentOnPages() throws Exception {
		Locale.setDefault(Locale.US);  // the dialog's button says "Print"
		ByteArrayOutputStream postscript = new ByteArrayOutputStream();
		// The first factory that turns printables into PostScript writes into the byte buffer
		// rather than to a device.
		final StreamPrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(postscript);
		// The registered lookup offers only this stream service, both as the default and as the
		// single match for a supported flavor or a null one.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService() { return printer; }
			public PrintService[] getPrintServices() { return new PrintService[] { printer }; }
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return (flavor == null) || printer.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
			}
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) { return new MultiDocPrintService[0]; }
		});

		final JPanel component = new JPanel();
		component.setSize(400, 1200);  // on a letter page: 3 pages high
		// The print call runs on its own thread so that this thread can confirm the dialog it
		// opens.
		Thread printing = new Thread(new Runnable() {
			public void run() {
				try {
					PrintUtility.print(component);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		printing.start();

		// confirm the dialog
		for (int i = 0; (i < 100) && printing.isAlive(); i++) {
			// Checks every 100 ms, at most 100 times, pressing Print in each showing window until
			// the printing thread has ended.
			Thread.sleep(100);
			for (final Window window : Window.getWindows()) {
				if (window.isShowing()) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							press(window, "Print");
						}
					});
				}
			}
		}
		printing.join(10000);
		// With limit -1, split keeps a trailing empty piece, so the number of pieces minus one
		// counts every %%Page: marker.
		assertEquals(3, postscript.toString("ISO-8859-1").split("%%Page:", -1).length - 1);
	}

	private static void press(Container container, String text) {
		for (Component component : container.getComponents()) {
			if ((component instanceof AbstractButton) && text.equals(((AbstractButton) component).getText())) {
				((AbstractButton) component).doClick();
			} else if (component instanceof Container) {
				press((Container) component, text);
			}
		}
	}

}

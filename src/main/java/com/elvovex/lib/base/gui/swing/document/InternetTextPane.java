package com.elvovex.lib.base.gui.swing.document;

import com.elvovex.lib.base.gui.swing.image.ImageResolver;
import com.elvovex.lib.base.gui.swing.listener.LinkListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A read-only text pane that text is added to as HTML, with clickable links and images found
 * through an {@link ImageResolver}.
 */
public class InternetTextPane extends JTextPane {

	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	/** Decoration bit: smooth (anti-aliased) text. */
	public static final int DECORATION_SMOOTH = 1;
	/** Decoration bit: underlined text. */
	public static final int DECORATION_UNDERLINE = 2;

	private transient List<LinkListener> listeners = new ArrayList<LinkListener>();

	private String defaultFont = "sans-serif";
	private int defaultSize = 12;
	private int defaultDecoration;
	private int linkDecoration = DECORATION_UNDERLINE;
	private Color linkColor = Color.BLUE;

	public InternetTextPane(final ImageResolver resolver) {
		setEditable(false);
		setEditorKit(new HTMLEditorKit() {
			// Image tags get a view of the resolver's image; every other element gets the HTML
			// kit's usual view.
			private final ViewFactory factory = new HTMLFactory() {
				public View create(Element element) {
					if (element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {
						return new ResolvedImageView(element, resolver.resolve((String) element.getAttributes().getAttribute(HTML.Attribute.SRC)));
					}
					return super.create(element);
				}
			};

			// Always the same factory, so every view is built through the image override above.
			public ViewFactory getViewFactory() {
				return factory;
			}
		});
		addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent event) {
				// Only clicks (ACTIVATED) notify listeners; entering or leaving a link does not.
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).handleLink(event.getDescription());
					}
				}
			}
		});
		// Puts the default font, size and decorations into the style sheet before any HTML is
		// added.
		updateStyle();
	}

	/**
	 * Sets the font family; "${name}" names a generic family (e.g. "${sans-serif}").
	 */
	public void setDefaultFont(String font) {
		// A "${...}" value is written bare as a CSS generic family and any other name is quoted:
		// "${serif}" gives serif, "Arial" gives 'Arial'.
		defaultFont = (font.startsWith("${") && font.endsWith("}")) ? font.substring(2, font.length() - 1) : "'" + font + "'";
		updateStyle();
	}

	/**
	 * Sets the font size in points.
	 */
	public void setDefaultSize(int size) {
		defaultSize = size;
		updateStyle();
	}

	/**
	 * Sets the decoration bits of the text ({@link #DECORATION_SMOOTH}, {@link #DECORATION_UNDERLINE}).
	 */
	public void setDefaultDecoration(int decoration) {
		defaultDecoration = decoration;
		updateStyle();
	}

	/**
	 * Sets the decoration bits of links ({@link #DECORATION_SMOOTH}, {@link #DECORATION_UNDERLINE}).
	 */
	public void setLinkDecoration(int decoration) {
		linkDecoration = decoration;
		updateStyle();
	}

	/**
	 * Sets the color of the links in the HTML added next.
	 */
	public void setLinkColor(Color color) {
		// This does not restyle anything: addHTML writes the color into each link tag, so links
		// already shown keep their color.
		linkColor = color;
	}

	private void updateStyle() {
		HTMLDocument document = (HTMLDocument) getDocument();
		// Only the underline bit goes into CSS; the smooth bit takes effect in paintComponent.
		document.getStyleSheet().addRule("body { font-family: " + defaultFont + "; font-size: " + defaultSize + "pt; text-decoration: " + underline(defaultDecoration) + "; }");
		document.getStyleSheet().addRule("a { text-decoration: " + underline(linkDecoration) + "; }");
		repaint();
	}

	private static String underline(int decoration) {
		return ((decoration & DECORATION_UNDERLINE) != 0) ? "underline" : "none";
	}

	/**
	 * The length of the text.
	 */
	public int getLen() {
		return getDocument().getLength();
	}

	/**
	 * Adds HTML at the end of the text.
	 */
	public void addHTML(String html) {
		// Alpha is masked off: opaque blue, 0xFF0000FF, gives "#0000ff".
		String color = String.format("#%06x", linkColor.getRGB() & 0xFFFFFF);
		// Only the literal "<a " is matched, and the style goes in front of the tag's own
		// attributes.
		html = html.replace("<a ", "<a style=\"color: " + color + "\" ");
		HTMLDocument document = (HTMLDocument) getDocument();
		try {
			((HTMLEditorKit) getEditorKit()).insertHTML(document, document.getLength(), html, 0, 0, null);
		} catch (BadLocationException e) {
			logger.log(Level.WARNING, "Cannot add HTML.", e);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot add HTML.", e);
		}
		// Moves the caret to the end so the text just added is in view.
		setCaretPosition(document.getLength());
	}

	/**
	 * Removes a part of the text.
	 * @param offset where the part starts.
	 * @param len the length of the part.
	 */
	public void clear(int offset, int len) {
		try {
			// Offsets or lengths outside the text are logged, not thrown.
			getDocument().remove(offset, len);
		} catch (BadLocationException e) {
			logger.log(Level.WARNING, "Cannot clear text.", e);
		}
	}

	public void addLinkListener(LinkListener listener) {
		listeners.add(listener);
	}

	public void removeLinkListener(LinkListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The hint is set on this paint's Graphics only, before the text is drawn.
		if ((defaultDecoration & DECORATION_SMOOTH) != 0) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		super.paintComponent(g);
	}

	/**
	 * Shows a resolved image (nothing if none).
	 */
	private static class ResolvedImageView extends View {

		private Image image;

		ResolvedImageView(Element element, Image image) {
			super(element);
			this.image = image;
		}

		public float getPreferredSpan(int axis) {
			// Without an image the view takes no space; otherwise it takes the image's pixel size.
			return (image == null) ? 0 : ((axis == X_AXIS) ? image.getWidth(null) : image.getHeight(null));
		}

		public void paint(Graphics g, Shape allocation) {
			if (image != null) {
				Rectangle r = allocation.getBounds();
				g.drawImage(image, r.x, r.y, null);
			}
		}

		public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException {
			Rectangle r = allocation.getBounds();
			// The image is one position wide: offsets after its start map to its right edge, and
			// the caret rectangle has zero width.
			if (pos > getStartOffset()) {
				r.x += r.width;
			}
			r.width = 0;
			return r;
		}

		public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
			Rectangle r = allocation.getBounds();
			bias[0] = Position.Bias.Forward;
			// A click on the left half puts the caret before the image, and a click on the right
			// half puts it after.
			return (x < r.x + r.width / 2) ? getStartOffset() : getEndOffset();
		}

	}

}

package com.elvovex.lib.base.gui.swing.image;

import com.elvovex.lib.base.rsc.Resource;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Static helper methods to assist in loading images.
 *
 * This utility provides a tracker component to track the loading.
 *
 */
public final class ImageLoader {

  private static Logger logger = Logger.getLogger("com.elvovex.lib");
  
  /** Constructor (prevent instantiation outside the class). **/
  private ImageLoader(){ }
  
  /** A component for tracking. **/
  public static final JPanel TRACKER_COMPONENT = new JPanel();
  
  /** This implements the public API calls to create images
   * from an image resource. **/
  public static Image getImage(String path){
    // When APRIL_FOOLS is set, the image is read through ImageIO and recoloured instead of going
    // through the resource resolver and the tracker, so it may be null on any read failure.
    return (APRIL_FOOLS)? getBufferedImage(path) : trackImage(Resource.resolveImage(path));
  }

  public static Image createImage(byte[] data){
    // The toolkit decodes asynchronously; tracking blocks until the bytes are decoded, so callers
    // get a fully loaded image or null.
    return trackImage(Toolkit.getDefaultToolkit().createImage(data));
  }
  
  public static BufferedImage createImage(int width, int height, ImageType imageType){
    // support headless
    BufferedImage image;
    // Headless environments have no screen device to ask for a compatible image, so a plain ARGB
    // or RGB buffer is built instead.
    if (!GraphicsEnvironment.isHeadless()) {
      // map the image type to a transparency:
      int transparency;
      if (imageType==ImageType.OPAQUE){
        transparency = Transparency.OPAQUE;
      } else if (imageType==ImageType.TRANSPARENT){
        // TRANSPARENT maps to BITMASK, where each pixel is fully opaque or fully clear; any other
        // type, including null, falls through to TRANSLUCENT.
        transparency = Transparency.BITMASK;
      } else {
        transparency = Transparency.TRANSLUCENT;
      }
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gd = ge.getDefaultScreenDevice();
      GraphicsConfiguration gc = gd.getDefaultConfiguration(); 
      image = gc.createCompatibleImage(width, height, transparency);
    } else {
      // headless:
      image = (imageType==ImageType.OPAQUE)? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB) : new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    return image;
  }

  public static BufferedImage getBufferedImage(String path){
    // obtain image
    BufferedImage image = null;
    try (InputStream inputStream = Resource.resolve(path).getInputStream(path)) {
      image = getBufferedImage(inputStream);
    } catch (IOException e) {
      // well, lets just carry on
    }
    return image;
  }
  
  public static BufferedImage getBufferedImage(String path, ImageType imageType){
    // obtain image
    BufferedImage image = null;
    try (InputStream inputStream = Resource.resolve(path).getInputStream(path)) {
      image = getBufferedImage(inputStream, imageType);
    } catch (IOException e) {
      // well, lets just carry on
    }
    return image;
  }

  public static BufferedImage getBufferedImage(InputStream inputStream){
    // obtain image
    BufferedImage image = null;
    try {
      image = ImageIO.read(inputStream);
      image = fools(image);
    } catch (IOException e) {
      // well, lets just carry on
    }
    return image;
  }

  public static BufferedImage getBufferedImage(InputStream inputStream, ImageType imageType){
    try {
      BufferedImage image = ImageIO.read(inputStream);
      image = fools(image);
      if (image != null){
        // Redrawing into a new buffer forces the requested transparency regardless of the decoded
        // format; a translucent source drawn into an OPAQUE target loses its alpha.
        BufferedImage result = createImage(image.getWidth(), image.getHeight(), imageType);
        result.getGraphics().drawImage(image, 0, 0, null);
        return result;
      } else {
        return null;
      }
    } catch (IOException e) {
      // well, lets just carry on
      return null;
    }
  }

  // - supporting imradNG april fools gag -------------------- 
 
  private static BufferedImage fools(BufferedImage image){
    // The image is recoloured in place, so the returned object is the same instance that was
    // passed in.
    if (APRIL_FOOLS && image != null){
      int w = image.getWidth();
      int h = image.getHeight();
      for (int y=0; y<h; y++){
        for (int x=0; x<w; x++){
          int rgb = image.getRGB(x, y);
          rgb = convert(rgb);
          image.setRGB(x, y, rgb);
        }
      }
      return image;
    } else {
      return image;
    }
  }
  
  /**
   * Red and blue are scaled up by 10 percent and green down by 15 percent, clamped to 255, with
   * alpha kept. For example, red 240 becomes 264, then clamps to 255, and green 200 becomes 170.
   */
  private static int convert(int argb){
    int r = (argb >>> 16) & 0xFF;
    r = r*110/100;
    if (r > 255) r = 255;
    int g = (argb >>> 8) & 0xFF;
    g = g*85/100;
    if (g > 255) g = 255;
    int b = (argb >>> 0) & 0xFF;
    b = b*110/100;
    if (b > 255) b = 255;
    // Addition is equivalent to OR here because each channel stays within 0..255 and the fields do
    // not overlap.
    return ((0xFF000000 & argb) + (r << 16) + (g << 8) + b);
  }
  
  private static Image trackImage(Image image){
    if (image == null) {
      return null;
    } else {
      try {
        MediaTracker tracker = new MediaTracker(TRACKER_COMPONENT);
        // One tracker is created per call, so the fixed ID cannot clash with other images.
        int trackerId = 1;
        tracker.addImage(image, trackerId);
        // This blocks the calling thread until loading finishes or fails; an interrupt yields
        // null.
        tracker.waitForID(trackerId);
        // - test for error --
        if (tracker.isErrorID(trackerId)){
          // image loading error!
          logger.log(Level.WARNING, "Tracker indicates error for tracked image.");
          return null;
        }
        return image;
      } catch (InterruptedException e){
        // image loading error!
        logger.log(Level.WARNING, "Error tracking image.", e);
        return null;
      }
    }
  }

  // - static properties ------------------------------------------------------

  /** Indicates whether imradNG should make life a bit difficult for the user. **/
  public static boolean APRIL_FOOLS = false; 

  // - enumerations -----------------------------------------------------------

  public enum ImageType {
    OPAQUE,      // opaque
    TRANSPARENT, // transparent alpha image (mask)
    TRANSLUCENT; // translucent alpha image
  }

}

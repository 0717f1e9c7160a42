/*
 * Part of the JSR 234 stand-in: the "image/raw" processor. complete() scales the source rectangle
 * of the input lcdui Image to the target size and writes it in the format set, encoded by Java
 * SE's javax.imageio (JPEG at the quality set).
 */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

class ImageProcessor implements MediaProcessor, ImageTransformControl, ImageFormatControl {

    private Image input;

    private OutputStream output;

    private boolean enabled;

    private int sourceX, sourceY, sourceWidth, sourceHeight;

    private int targetWidth, targetHeight;

    private String format = "image/png";

    private int quality = -1;

    public void setInput(Object image) throws MediaException {
        if (!(image instanceof Image)) {
            throw new MediaException("input is not an Image");
        }
        input = (Image) image;
        sourceWidth = targetWidth = input.getWidth();
        sourceHeight = targetHeight = input.getHeight();
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public Control getControl(String controlType) {
        return controlType.endsWith(".ImageTransformControl")
                || controlType.endsWith(".ImageFormatControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public int getSourceWidth() {
        return input.getWidth();
    }

    public int getSourceHeight() {
        return input.getHeight();
    }

    public void setSourceRect(int x, int y, int width, int height) {
        sourceX = x;
        sourceY = y;
        sourceWidth = width;
        sourceHeight = height;
    }

    /**
     * The rotation argument is ignored here, so the output is never rotated. JSR 234's
     * ImageTransformControl applies it as a rotation of the target image.
     */
    public void setTargetSize(int width, int height, int rotation) {
        targetWidth = width;
        targetHeight = height;
    }

    public String setFormat(String format) {
        this.format = format;
        return format;
    }

    public void setParameter(String parameter, int value) {
        if ("quality".equals(parameter)) {
            quality = value;
        }
    }

    public void complete() throws MediaException {
        if (input == null || output == null) {
            throw new MediaException("input or output not set");
        }
        int[] argb = new int[sourceWidth * sourceHeight];
        input.getRGB(argb, 0, sourceWidth, sourceX, sourceY, sourceWidth, sourceHeight);
        boolean jpeg = "image/jpeg".equals(format);
        BufferedImage source = new BufferedImage(sourceWidth, sourceHeight, BufferedImage.TYPE_INT_ARGB);
        source.setRGB(0, 0, sourceWidth, sourceHeight, argb, 0, sourceWidth);
        int width = enabled ? targetWidth : sourceWidth;
        int height = enabled ? targetHeight : sourceHeight;
        BufferedImage target = new BufferedImage(width, height,
                jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        Iterator writers = ImageIO.getImageWritersByMIMEType(format);
        if (!writers.hasNext()) {
            throw new MediaException("unsupported output format " + format);
        }
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (jpeg && quality >= 0) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
        }
        try {
            ImageOutputStream out = ImageIO.createImageOutputStream(output);
            writer.setOutput(out);
            writer.write(null, new IIOImage(target, null, null), param);
            out.flush();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        } finally {
            writer.dispose();
        }
    }
}

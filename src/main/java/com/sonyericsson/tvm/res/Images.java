/*
 * Static image helpers plus a set of preloaded UI images. Images come from JAR resources, or from
 * a URL read fully into memory after the first "localhost" in it is swapped for REAL_SERVER_IP.
 * Derived images are made by rotating 180 degrees, by masking the alpha channel, or by scaling
 * through an AMMS MediaProcessor that re-encodes as JPEG. The public Image constants are built in
 * declaration order when the class loads, and later ones reuse earlier ones. The static mp and
 * transform fields are shared: createMediaProcessor replaces mp, and the control getters and
 * enlargeImage use whatever it holds.
 */
package com.sonyericsson.tvm.res;

import com.sonyericsson.tvm.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

public class Images {
    
    private static final String REAL_SERVER_IP="203.0.113.8";
    private static final String LOCALHOST="localhost";

    private static final String FORMAT = "image/jpeg";
    private static final String QUALITY = "quality";
    private static final int IMAGE_QUALITY = 75;
    private static final String IMAGE_FORMAT_CONTROL = "javax" 
        + ".microedition.amms.control.ImageFormatControl";
    private static final String IMAGE_TRANSFORM_CONTROL = "javax"
            + ".microedition.amms.control.imageeffect.ImageTransformControl";
    
    /**
     * Only IOException, such as a missing resource, is turned into a null result, so callers and
     * the constants below must allow null.
     */
    public static Image createImage(String filename) {
        try {
            return Image.createImage(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * replaceLocalhost runs before the try block, so a null uri throws NullPointerException to the
     * caller instead of returning null.
     */
    public static Image createConnectionImage(final String uri) {
        String realUri=replaceLocalhost(uri);
        InputStream is = null;
        try {
            is = Connector.openDataInputStream(realUri);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int ch;
            // The whole response is buffered before decoding, since Image.createImage takes a
            // complete byte array.
            while ((ch = is.read()) != -1) {
                os.write(ch);
            }
            byte[] bytes = os.toByteArray();
            os.close();
            os=null;
            // A body that is not a decodable image throws here; the catch below turns that into a
            // null result as well.
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String replaceLocalhost(String uri) {
        int index=uri.indexOf(LOCALHOST);
        String realUri=uri;
        if(index!=-1){
            StringBuffer sb=new StringBuffer();
            sb.append(uri.substring(0,index));
            sb.append(REAL_SERVER_IP);
            sb.append(uri.substring(index+LOCALHOST.length()));
            realUri=sb.toString();
        }
        return realUri;
    }
    

    /**
     * Same download as createConnectionImage but returns the raw bytes, or null on any exception
     * after the rewrite; the rewritten URL is logged first.
     */
    public static byte[] getOnlineBuffer(String uri) {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        String realUri=replaceLocalhost(uri);
        try {
            Log.info(new StringBuffer("img url: ").append(realUri).toString());
            is = Connector.openDataInputStream(realUri);
            os = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                os.write(ch);
            }
            // The finally block still closes both streams after this value is computed and before
            // it reaches the caller.
            return os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A 180-degree rotation mirrors the image both horizontally and vertically, which is how RIGHT
     * is made from LEFT below.
     */
    public static Image createFlipImage(Image image) {
        if (image == null) {
            return null;
        }
        return Image.createImage(image, 0, 0, image.getWidth(), image
                .getHeight(), Sprite.TRANS_ROT180);
    }

    /**
     * Scales in to exactly width by height with no aspect-ratio correction, and returns it
     * re-encoded as JPEG.
     */
    public static Image enlargeImage(final Image in, final int width,
            final int height) {
        // Starts as the input, so any failure in the processing below returns the original image
        // unchanged.
        Image out = in;
        try {
            createMediaProcessor();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Input is set before the controls are queried, since the transform's source width and
            // height describe this input.
            mp.setInput(in);
            mp.setOutput(outputStream);

            // Add image transformation effect
            transform = getTransformControl();
            // The source rectangle covers the whole input, so the full image is stretched to the
            // target size; the third argument of setTargetSize is the rotation, kept at 0.
            int origWidth = transform.getSourceWidth();
            int origHeight = transform.getSourceHeight();
            transform.setEnabled(true);
            transform.setSourceRect(0, 0, origWidth, origHeight);
            transform.setTargetSize(width, height, 0);

            // output format
            ImageFormatControl fc = getFormatControl();
            fc.setFormat(FORMAT);
            // JPEG output at quality 75 means the result loses detail even when the target size
            // equals the source size.
            fc.setParameter(QUALITY, IMAGE_QUALITY);

            // Blocks until processing is done, so outputStream holds the encoded bytes before they
            // are decoded below.
            mp.complete();
            ByteArrayInputStream is = new ByteArrayInputStream(
                    outputStream.toByteArray());
            out = Image.createImage(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;

    }

    /**
     * Reads mp, so createMediaProcessor must have run first; otherwise mp is null and this throws.
     */
    private static ImageFormatControl getFormatControl() {
        return (ImageFormatControl) mp
                .getControl(IMAGE_FORMAT_CONTROL);
    }

    private static ImageTransformControl getTransformControl() {
        return (ImageTransformControl) mp
                .getControl(IMAGE_TRANSFORM_CONTROL);
    }
    /**
     * Replaces the shared processor on each call, so every enlargeImage call starts from a fresh
     * processor.
     */
    private static void createMediaProcessor() throws MediaException {
        mp = GlobalManager.createMediaProcessor("image/raw");
    }

    /**
     * 取得模糊的图片（透明度固定为 5，取值范围在0-10）
     * 
     * @param img
     *            原图片
     * @return 返回处理后的模糊图片
     */
    public static Image blurImage(Image img) {
        // Despite the name, this only masks the alpha channel. alpha is fixed at 5, so the
        // clamping never changes it.
        int alpha=5;
        // A null image, such as one whose resource failed to load, yields null after printing a
        // marker.
        if (img == null) {
            System.out.println("alfImage");
            return null;
        } else {
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 10) {
                alpha = 10;
            }
        }
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // getRGB fills one packed ARGB int per pixel, row by row, with scan length imgW.
        int[] RGBData = new int[imgW * imgH];
        img.getRGB(RGBData, 0, imgW, 0, 0, imgW, imgH);
        // With alpha 5, (5 * 255) / 10 = 127, so tmp is 0x7FFFFFFF. The AND clears the top alpha
        // bit: opaque 0xFF becomes 0x7F and 0x40 stays 0x40, but 0x80 becomes 0x00. Colour bits
        // are kept.
        int tmp = (((alpha * 255) / 10) << 24) | (0xffffff);
        for (int i = 0; i < RGBData.length; i++) {
            RGBData[i] = RGBData[i] & tmp;
        }
        // processAlpha is true, so the masked alpha values take effect in the new image.
        return Image.createRGBImage(RGBData, imgW, imgH, true);
    }    
    
    /**
     * Initialised in textual order at class load; any missing resource leaves its constant null
     * without stopping the others.
     */
    public static final Image        TIPS         = Images.createImage("/bg/tips.png");
    public static final Image        TIPS_BLUR    = Images.createImage("/bg/tips_No_Shadow.png");
    public static final Image        TIPS01         = Images.createImage("/bg/tips01.png");
    public static final Image        TIPS02         = Images.createImage("/bg/tips02.png");
    public static final Image        TIPS03         = Images.createImage("/bg/tips03.png");
    public static final Image        TIPS04         = Images.createImage("/bg/tips04.png");

    public static final Image        LSK          = Images.createImage("/icon/lsk.png");
    public static final Image        PENDING_FG   = Images.createImage("/textbox/loading_bar.png");
    public static final Image        PENDING_BG   = Images.createImage("/textbox/loading_background_white.png");
    public static final Image        DUMMY_IMG    = Images.createImage("/icon/summy_channel_icon.png");

    public static final Image        LEFT         = Images.createImage("/icon/arrow.png");
    /**
     * Must stay after LEFT, since it reads LEFT at initialisation; a null LEFT makes this null
     * too.
     */
    public static final Image        LEFT_BLUR    = blurImage(LEFT);
    public static final Image        LEFT_PRESSED    = Images.createImage("/icon/arrow_Pressed.png");
    /**
     * Built from LEFT rather than loaded, so both arrows share one resource; RIGHT_PRESSED is made
     * the same way from LEFT_PRESSED.
     */
    public static final Image        RIGHT        = createFlipImage(LEFT);
    public static final Image        RIGHT_BLUR   = blurImage(RIGHT);
    public static final Image        RIGHT_PRESSED    = createFlipImage(LEFT_PRESSED);

    /**
     * These two have no initialiser, so the static image setup above leaves them null until
     * enlargeImage runs.
     */
    private static MediaProcessor mp;
    private static ImageTransformControl transform;
}

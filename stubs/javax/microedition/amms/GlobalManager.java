/*
 * Stand-in for JSR 234 (AMMS), served by no registry: only the image processor that
 * Images.enlargeImage uses, which scales for real (see ImageProcessor).
 */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (!"image/raw".equals(contentType)) {
            throw new MediaException("unsupported input type " + contentType);
        }
        return new ImageProcessor();
    }
}

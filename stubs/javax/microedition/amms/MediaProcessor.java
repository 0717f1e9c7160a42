/*
 * Stand-in for JSR 234's MediaProcessor: reads an input, applies its controls and writes the
 * result to an output stream.
 */
package javax.microedition.amms;

import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public interface MediaProcessor extends Controllable {

    void setInput(Object image) throws MediaException;

    void setOutput(OutputStream output);

    void complete() throws MediaException;
}

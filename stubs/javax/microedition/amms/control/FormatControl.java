/*
 * Stand-in for JSR 234's FormatControl: the output format and its parameters.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface FormatControl extends Control {

    String setFormat(String format);

    void setParameter(String parameter, int value);
}

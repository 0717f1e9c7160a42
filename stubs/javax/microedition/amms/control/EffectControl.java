/*
 * Stand-in for JSR 234's EffectControl: an effect that can be switched on.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {

    void setEnabled(boolean enable);
}

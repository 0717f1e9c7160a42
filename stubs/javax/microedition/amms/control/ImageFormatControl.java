/*
 * Stand-in for JSR 234's ImageFormatControl: the format of a processed image.
 */
package javax.microedition.amms.control;

public interface ImageFormatControl extends FormatControl {
}

/*
 * Stand-in for JSR 120 (wireless messaging), served by no registry: a message and its address.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}

/*
 * Stand-in for JSR 211's Invocation: the request handed to a content handler.
 */
package javax.microedition.content;

public class Invocation {

    String id;

    String action;

    String url;

    public void setID(String id) {
        this.id = id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setResponseRequired(boolean required) {
    }
}

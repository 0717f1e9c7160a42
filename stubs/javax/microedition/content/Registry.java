/*
 * Stand-in for the content handler registry of JSR 211 (the streaming player is a part of the
 * device, served by no registry): invoke prints what the player is asked to open.
 */
package javax.microedition.content;

public class Registry {

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    public void invoke(Invocation invocation) {
        System.out.println("Registry: invoke " + invocation.id + " " + invocation.action + " "
                + invocation.url);
    }
}

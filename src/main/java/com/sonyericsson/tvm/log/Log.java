/*
 * Static logging that appends each message as a labelled StringItem to a shared Form, which show
 * puts on screen. While the form is null, debug, info and error do nothing, and the label gives
 * each entry's level.
 */
package com.sonyericsson.tvm.log;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Log {

    private static Form form;

    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String ERROR = "ERROR";

    private Log() {

    }

    public static void debug(String content) {
        addStringItem(content, DEBUG);
    }

    public static void info(String content) {
        addStringItem(content, INFO);
    }

    public static void error(String content) {
        addStringItem(content, ERROR);
    }

    private static void addStringItem(String content, String label) {
        if (form != null) {
            form.append(new StringItem(label, content));
        }
    }
    
    public static void show(Display display) {
        display.setCurrent(form);
    }
}

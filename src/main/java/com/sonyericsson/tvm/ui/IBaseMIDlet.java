/*
 * MIDlet contract: showing displayables, switching between focus and unfocus states, looking up
 * channel descriptions, and receiving show events.
 */
package com.sonyericsson.tvm.ui;

import javax.microedition.lcdui.Displayable;

public interface IBaseMIDlet extends ShowListener {

    public void show();

    public void show(Displayable d);

    public void enterFocus();

    public void leaveFocus();

    public void enterUnfocus();

    public String getChannelDesc(String channelTitle);

}

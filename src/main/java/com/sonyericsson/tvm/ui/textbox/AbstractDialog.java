/*
 * Draws a centred background image with one line of message text centred over it. The image, font
 * and positions are fixed in field initialisers when the canvas is built. setMessage recomputes
 * the text's horizontal position from its width and asks for a repaint. paint draws the
 * background, then the text only when a non-empty message is set, and show makes the dialog the
 * current screen of the given Display.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.ui.AbstractHomescreenCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractDialog extends AbstractHomescreenCanvas {

    protected static final int TEXT_ALIGN_LEFT = Graphics.LEFT | Graphics.TOP;

    protected static final int TEXT_ALIGN_CENTRE = Graphics.HCENTER | Graphics.TOP;

    protected static final String BG_PATH = "/bg/update_result_bg.png";

    protected final Font font = Strings.NORMAL_TEXT_FONT;

    protected final int fontHeight = font.getHeight();

    protected final int screenWidth = getWidth();

    protected final Image bg = Images.createImage(BG_PATH);

    /**
     * Centres the image horizontally, e.g. screen 240 and image 200 give 20; field initialisers
     * run in order, so bg must be declared above this line.
     */
    protected final int bgX = (screenWidth - bg.getWidth()) / 2;

    protected final int bgHeight = bg.getHeight();

    protected final int bgY = (getHeight() - bgHeight) / 2;

    protected int messageX;

    protected int messageY;

    private String message;

    public AbstractDialog() {
        init();
    }

    protected void init() {
        // Vertically centres one text line inside the image, e.g. bgY 50, image 100 tall and font
        // 20 give 50 + 40 = 90.
        messageY = bgY + ((bg.getHeight() - fontHeight) / 2);
    }

    public void paint(Graphics g) {
        drawBackground(g);

        // With no text set, only the background is drawn.
        if (message != null && !message.equals("")) {
            drawResult(g);
        }

    }

    protected void drawBackground(Graphics g) {
        g.drawImage(bg, bgX, bgY, TEXT_ALIGN_LEFT);

    }

    private void drawResult(Graphics g) {
        g.setFont(font);
        g.setColor(Strings.FONT_COLOR);
        g.drawString(message, messageX, messageY, TEXT_ALIGN_LEFT);
    }

    public void setMessage(String message) {
        this.message = message;
        // Centres the text in the image from its measured width, e.g. bgX 20, image 200 and text
        // 120 give 60, so the message must not be null here.
        messageX = bgX + (bg.getWidth() - font.stringWidth(message)) / 2;
        repaint();
    }

    public void show(Display display) {
        display.setCurrent(this);
    }

}

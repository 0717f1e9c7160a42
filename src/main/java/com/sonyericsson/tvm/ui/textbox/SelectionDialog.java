/*
 * Draws a centred panel with description lines in its upper part and a two-item menu below,
 * highlighting the selected item with an item background image. Up and Down game actions move the
 * selection, wrapping at either end, and repaint. Subclasses decide in commandAction what Select
 * does with menuIdx and the stored callback. All layout is computed once in the constructor from
 * the screen size, the panel image and the font; show stores the callback and makes the panel
 * current on the Display given at construction.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.ui.AbstractHomescreenCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SelectionDialog extends AbstractHomescreenCanvas implements CommandListener {

    protected String[] reminderDesc;
    
    protected final int remindBgY;

    /**
     * Height of the upper description area of the panel; the menu starts below it.
     */
    protected static final int MIDDLE_LINE_MARGIN = 118;

    protected static final int ITEM_DIVIDED_LINE_HEIGHT = 8;

    static final int ITEM_BG_TEXT_HEIGHT = 8;

    protected static final int ITEM_LEFT_MARGIN = 6;

    /**
     * Static, so every instance shares the screen size measured by the last constructor, like the
     * static images below.
     */
    protected static int width;

    protected static int height;

    protected int startX;

    protected int startY;

    int descX;

    int descY;

    protected int descStartY;

    protected static final int DESC_LINE_SPACE = 2;

    protected static final int REMIND_AGAIN = 0;

    protected static final int NO_REMIND = 1;

    static final int MENU_MARGIN = 3;

    protected static final Font FONT = Strings.NORMAL_TEXT_FONT;

    protected static final int fontHeight = FONT.getHeight();

    static final int ALIGN_STYLE = Graphics.LEFT | Graphics.TOP;

    protected static final String REMIND_BG_PATH = "/remind/multipleChoice_Background.png";

    protected static final String ITEM_BG_PATH = "/remind/item_Background.png";

    protected String[] mainMenu = new String[2];

    protected int menuIdx;

    protected Display display;

    protected Command selectReminderAction;

    
    protected static Image remindBg;

    protected static Image itemBg;

    protected int remindBgX;

    protected ReminderCallback callback;

    public SelectionDialog(Display display, String[] description, String option0, String option1) {
        width = getWidth();
        height = getHeight();

        remindBg = Images.createImage(REMIND_BG_PATH);
        itemBg = Images.createImage(ITEM_BG_PATH);
        remindBgX = (width - remindBg.getWidth()) / 2;
        startX = remindBgX + ITEM_LEFT_MARGIN;
        remindBgY = (height - remindBg.getHeight()) / 2;
        // First item's text: below the description area and divider, centred in the item image,
        // e.g. panel top 20, font 16 and item 30 give 20 + 118 + 8 + 7 = 153.
        startY = remindBgY + MIDDLE_LINE_MARGIN + ITEM_BG_TEXT_HEIGHT + (itemBg.getHeight() - fontHeight) / 2;
        // description block is laid out for four lines
        descStartY = remindBgY
                + (MIDDLE_LINE_MARGIN - (FONT.getHeight() * 4 + 6)) / 2;
        menuIdx = 0;

        this.reminderDesc = description;
        mainMenu[0] = option0;
        mainMenu[1] = option1;
        this.display = display;

        selectReminderAction = new Command("Select", Command.SCREEN, 0);
        addCommand(selectReminderAction);
        setCommandListener(this);

    }

    public abstract void commandAction(Command c, Displayable d);
    
    public void paint(Graphics g) {
        g.setFont(FONT);

        g.drawImage(remindBg, remindBgX, remindBgY, ALIGN_STYLE);

        g.setColor(Strings.FONT_COLOR);
        for (int i = 0; i < reminderDesc.length; i++) {
            // Centres each description line in the panel by its own width.
            descX = remindBgX + (remindBg.getWidth() - FONT.stringWidth(reminderDesc[i])) / 2;
            // Each line drops one font height plus 2 px, so four lines span 4 × height + 6, the
            // block size that descStartY centres in the 118 px area.
            descY = descStartY + i * (FONT.getHeight() + DESC_LINE_SPACE);
            g.drawString(reminderDesc[i], descX, descY, ALIGN_STYLE);
        }

        for (int i = 0; i < mainMenu.length; i++) {
            if (i == menuIdx) {
                // The highlight goes in slot i, at panel top + 118 + 8 + i × item height.
                g.drawImage(itemBg, remindBgX, remindBgY + MIDDLE_LINE_MARGIN + ITEM_DIVIDED_LINE_HEIGHT + i
                        * itemBg.getHeight(), ALIGN_STYLE);
            }
            // Text rows step (item height - font height) / 2 + 8 + font height, e.g. item 30 and
            // font 16 give 31 px.
            g.drawString(mainMenu[i], startX, startY + i * ((itemBg.getHeight() - fontHeight) / 2
                    + ITEM_DIVIDED_LINE_HEIGHT + fontHeight), ALIGN_STYLE);

        }
    }

    protected void keyPressed(int code) {

        // getGameAction maps whatever keys the device assigns to up and down onto these cases;
        // other keys are ignored.
        switch (getGameAction(code)) {
        case Canvas.UP:
            if (menuIdx > 0) {
                menuIdx--;
            } else {
                // Up on the first item wraps to the last, and Down on the last wraps to the first.
                menuIdx = mainMenu.length - 1;
            }
            repaint();
            break;
        case Canvas.DOWN:
            if (menuIdx < mainMenu.length - 1) {
                menuIdx++;
            } else {
                menuIdx = 0;
            }
            repaint();

            break;
        default:
            break;
        }

    }
    
    public void reset(){
        // No repaint here, so the reset selection shows at the next paint.
        menuIdx = 0;
    }

    public void show(ReminderCallback callback) {
        this.callback = callback;
        display.setCurrent(this);
    }
}

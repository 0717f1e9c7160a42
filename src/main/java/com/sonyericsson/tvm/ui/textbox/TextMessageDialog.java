/*
 * Shows a centred dialog with a title and wrapped message text over a background image, and
 * scrolls the text one line at a time with the up and down keys. Callers set the title and
 * content, or a ready line array, and then call show, which runs init to load the images and work
 * out every coordinate before the canvas becomes current. paint draws the background, the title
 * and the visible window of lines, and adds a scroll bar only when there are more than MAX_LINES
 * lines. The field step is the shared scroll offset: the key handlers keep it within 0 to
 * lineCount - MAX_LINES and repaint, and both the text window and the scroll thumb position come
 * from it.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.ui.AbstractHomescreenCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextMessageDialog extends AbstractHomescreenCanvas {
	
	private String title = "";
	private String content = "";
	
    private final int titleFontHeight = Strings.TITLE_FONT.getHeight();
    private final int contentFontHeight = Strings.CONTENT_FONT.getHeight();
    
    private static final int ALIGN_STYLE = Graphics.HCENTER | Graphics.TOP;
    
    private static final String TEXT_BG_PATH = "/textbox/information_Dialog_Background.png";
    private static final String SCROLL_BAR_BG_PATH = "/textbox/information_Dialog_ScrollBar_Background.png";
    private static final String SCROLL_BAR_HEAD_FG_PATH = "/textbox/information_Dialog_ScrollBar_Head_Foreground.png";
    private static final String SCROLL_BAR_TAIL_FG_PATH = "/textbox/information_Dialog_ScrollBar_Tail_Foreground.png";

    private Image textBg;
    private Image scrollBarBg;
    private Image scrollBarHeadFg;
    private Image scrollBarTailFg;

    /**
     * Captured once when the object is built and reused by every layout calculation in init.
     */
    private final int screenWidth = getWidth();
    private int hCentre;

    private int titleY;

    private int textBackgroundX;
    private int textBackgroundY;
    
    private static final int CONTENT_LEFT_MARGIN = 10;
    
    /**
     * firstLine is inclusive and lastLine exclusive, so together they give the slice of
     * splitStringlist that is drawn.
     */
    private int firstLine;
    private int lastLine;
    
    private static final int MAX_LINES = 8;

    /**
     * Number of lines scrolled past; the scroll thumb is also moved down by this many pixels.
     */
    private int step = 0;
    /**
     * Pixels the scroll thumb loses for each line that cannot fit in the window.
     */
    private int stepHeight = 1;

    private static final int LINE_SIZE = 24;
    private int lineCount = 0;

    private String[] splitStringlist;

    private int scrollBarBgX;
    private int scrollBarBgY;
    private int scrollBarTailFgY;
    private static final int SCROLL_BAR_BOTTOM_MARGIN = 10;
    private static final int SCROLL_BAR_RIGHT_MARGIN = 6;
    private static final int SCROLL_BAR_TITLE_GAP = 15;
    private int scrollBarHeight;

    private int textY;

	/**
	 * init must run first because paint depends on the images and coordinates it sets.
	 */
	public void show(Display display) {
		init();
		display.setCurrent(this);
		
	}

	public void init() {
        textBg = Images.createImage(TEXT_BG_PATH);
        scrollBarBg = Images.createImage(SCROLL_BAR_BG_PATH);
        scrollBarHeadFg = Images.createImage(SCROLL_BAR_HEAD_FG_PATH);
        scrollBarTailFg = Images.createImage(SCROLL_BAR_TAIL_FG_PATH);

        //计算坐标
        //背景左上角坐标
        textBackgroundX = (screenWidth - textBg.getWidth()) / 2;
        textBackgroundY = (getHeight() - textBg.getHeight())/ 2;
        //标题中央横坐标
        hCentre = screenWidth/2;
        //标题纵坐标
        if (title != null && !title.equals("")) {
            // Puts the title above the scroll bar area: background bottom, minus the bottom
            // margin, the bar height, the gap and one title font height. With an empty title
            // titleY is not set, but drawTextTitle then draws nothing.
            titleY = textBackgroundY + textBg.getHeight() - SCROLL_BAR_BOTTOM_MARGIN - scrollBarBg.getHeight() - SCROLL_BAR_TITLE_GAP - titleFontHeight;
        }
        //行数
        if (content != null && !content.equals("")) {
	        // Runs only for non-empty content and then replaces any array given through
	        // setSplitStringlist.
	        splitStringlist = Strings.splitString(content, LINE_SIZE);
            lineCount = splitStringlist.length;
        }
        
        //滚动条背景坐标
        scrollBarBgX = screenWidth - (screenWidth - textBg.getWidth()) / 2 - SCROLL_BAR_RIGHT_MARGIN - scrollBarBg.getWidth();
        scrollBarBgY = textBackgroundY + textBg.getHeight() - (SCROLL_BAR_BOTTOM_MARGIN + scrollBarBg.getHeight());
        //滚动条尾部前景
        scrollBarTailFgY = scrollBarBgY + (scrollBarBg.getHeight() - scrollBarTailFg.getHeight());

        if (content != null && !content.equals("") && lineCount > MAX_LINES) {
            // The thumb is the track between the caps, minus one stepHeight for each hidden line,
            // so the thumb ends at the track end when step is at its maximum. Example: a bar 100
            // high with caps of 5 and 12 lines gives 90 - 4 = 86, and at step 4 it covers 4 to 90.
            scrollBarHeight = scrollBarBg.getHeight() - scrollBarHeadFg.getHeight() - scrollBarTailFg.getHeight() - stepHeight * (lineCount - MAX_LINES);
        }
        
        //内容区的首行纵坐标
        int lines = lineCount > MAX_LINES ? MAX_LINES : lineCount;
        // Centres at most MAX_LINES lines vertically and then lifts them 20 pixels. Example:
        // height 320, font height 20 and 12 lines give (320 - 160) / 2 - 20 = 60.
        textY = (getHeight() - contentFontHeight * lines)/2 - 20;
	}

	public void paint(Graphics g) {
        g.drawImage(textBg, hCentre, textBackgroundY, ALIGN_STYLE);
        drawTextTitle(g);
        drawTextContent(g);
        //滚动条 内容区文字超过8行时显示
        if (lineCount > MAX_LINES) {
            drawScrollBar(g);
        }
	}
	
    private void drawTextTitle(Graphics g) {
        //改变字体
        g.setFont(Strings.TITLE_FONT);
        //改变颜色
        g.setColor(Strings.FONT_COLOR);
        if (title != null && !title.equals("")) {
            g.drawString(title, hCentre, titleY, ALIGN_STYLE);
        }
    }
	
	/**
	 * Sets no colour of its own, so the text uses the colour that drawTextTitle set just before it
	 * in paint.
	 */
	private void drawTextContent(Graphics g) {
        //改变字体
        g.setFont(Strings.NORMAL_TEXT_FONT);
        
        if (!(splitStringlist == null || splitStringlist.length <= 0)) {
            if (lineCount <= MAX_LINES) {
                firstLine = 0;
                lastLine = lineCount;
            } else {
                // scrollDown keeps step at or below lineCount - MAX_LINES, so lastLine never
                // passes the end of the array.
                firstLine = step;
            lastLine = MAX_LINES + step;
        }

            String str;
            for (int i = firstLine; i < lastLine; i++) {
                str = splitStringlist[i];
            if (i < lastLine - 1) {
                // Subtracting step makes the first visible line start at textY whatever the scroll
                // position.
                g.drawString(str, hCentre, (i - step) * contentFontHeight + textY, ALIGN_STYLE);
            } else {
                    // The last visible line is pushed down by a further CONTENT_LEFT_MARGIN
                    // pixels.
                    g.drawString(str, hCentre, (i - step)
                            * contentFontHeight + textY + CONTENT_LEFT_MARGIN,
                    ALIGN_STYLE);
            }
        }
        }
    }
    
    private void drawScrollBar(Graphics g) {
        //背景
        g.drawImage(scrollBarBg, scrollBarBgX, scrollBarBgY, ALIGN_STYLE);
        
        g.drawImage(scrollBarHeadFg, scrollBarBgX, scrollBarBgY,
                ALIGN_STYLE);
        g.drawImage(scrollBarTailFg, scrollBarBgX, scrollBarTailFgY,
                ALIGN_STYLE);

        if (content != null && !content.equals("") && lineCount > MAX_LINES) {
            // The thumb starts below the head cap and moves down one pixel for each step.
            int scrollBarBodyForegroundY = scrollBarBgY + scrollBarHeadFg.getHeight();
            g.setColor(7978800);
            g.fillRect(scrollBarBgX + 1, scrollBarBodyForegroundY + step, scrollBarBg.getWidth() - 2, scrollBarHeight);
        }
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
        case UP:
            scrollUp();
            break;
        case DOWN:
            scrollDown();
            break;
        default:
            break;
        }
    }	
    
    /**
     * Sends held up and down keys back through keyPressed, so holding a key keeps scrolling; other
     * keys are ignored.
     */
    protected void keyRepeated(int keyCode) {
        switch (getGameAction(keyCode)) {
        case UP:
            keyPressed(keyCode);
            break;
        case DOWN:
            keyPressed(keyCode);
            break;
        default:
            break;
        }
    }
    
    private void scrollDown() {
        // With MAX_LINES lines or fewer the bound is zero or less, so the text never scrolls.
        if (step < (lineCount - MAX_LINES)) {
            step += 1;
            repaint();
        }
    }
    
    public void setTitle(String title){
    	this.title = title;    	
    }
    
    public void setContent(String content){
    	this.content = content;
    }
    
    /**
     * Sets the lines directly and takes lineCount from them; a null array fails when its length is
     * read.
     */
    public void setSplitStringlist(String[] content){
    	this.splitStringlist = content;
		this.lineCount =this.splitStringlist.length;
    }
    
    private void scrollUp() {
        if (step != 0) {
            step -= 1;
            repaint();
        }
    }
    
    /**
     * Clears only the scroll offset and does not repaint.
     */
    public void reset() {
        step = 0;
    }
	
}

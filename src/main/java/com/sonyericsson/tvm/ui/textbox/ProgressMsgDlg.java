/*
 * Draws a centred background, a label and a horizontal progress bar made of a track image covered
 * by repeated foreground tiles. The constructor runs init to load images and compute positions,
 * then setMaxValue, which derives a pixel step from the track width. setProgress turns a value up
 * to maxValue into a pixel width and repaints only the bar area. paint draws background, label,
 * track and, when that width is positive, enough tiles to cover it. If an image fails to load, the
 * IOException is printed and the rest of init is skipped.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.ui.AbstractHomescreenCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressMsgDlg extends AbstractHomescreenCanvas {
    
    private static final int STYLE_IMAGE = Graphics.TOP | Graphics.LEFT;
    private static final int STYLE_TEXT = Graphics.HCENTER | Graphics.TOP;

    private String label = "Refreshing...";
    
    private Image bgImage;
    private Image progressBgImage;
    private Image progressFgImage;
    
    private Font labelFont;

    private int bgX;
    private int bgY;

    private int progress = 0;
    
    private int progressBgX;
    private int progressBgY;
    private int progressFgY;
    private int progressFgImageW;
    private int progressBgImageW;
    private int progressFgX;
    
    private int labelX;
    private int labelY;
    
    private int step;
    private int maxValue;

    /**
     * init must run first: setMaxValue reads progressBgImageW, which is zero until init sets it.
     */
    public ProgressMsgDlg(int maxValue) {
        init();
        setMaxValue(maxValue);
    }

    protected void paint(Graphics g) {
        drawDialog(g);
    }

    private void drawDialog(Graphics g) {
        //draw bg image
        g.drawImage(bgImage, bgX, bgY, STYLE_IMAGE);
              
        drawLabel(g);
        
        drawProgressBg(g);
        if (progress > 0) {
            drawProgress(g);
        }
    }

    private void drawProgressBg(Graphics g) {
        g.drawImage(progressBgImage, progressBgX, progressBgY, STYLE_IMAGE);
    }
    
    private void drawProgress(Graphics g) {
        // Tiles sit side by side until they cover progress pixels, e.g. tile 2 px wide and
        // progress 5 gives offsets 0, 2 and 4.
        for (int i = 0; i * progressFgImageW < progress; i++) {
            progressFgX = progressBgX + (progressFgImageW * i);
            g.drawImage(progressFgImage, progressFgX, progressFgY, STYLE_IMAGE);
        }
    }
    
    private void drawLabel(Graphics g) {
        g.setFont(labelFont);
        g.setColor(Strings.FONT_COLOR);
        //center align only
        g.drawString(label, getWidth() / 2, labelY, STYLE_TEXT);
    }

    private void init() {
        try {
            bgImage = Image.createImage("/bg/connecting_Server_Background.png");
            progressFgImage = Image.createImage("/bg/connecting_Server_Progress_Bar_Foreground_Body.png");
            progressBgImage = Image.createImage("/bg/connecting_Server_Progress_Bar_Background.png");

            int bgWidth = bgImage.getWidth();
            int bgHeight = bgImage.getHeight();

            progressFgImageW = progressFgImage.getWidth();
            progressBgImageW = progressBgImage.getWidth();
            
            // Centres only when the screen is wider; otherwise bgX stays 0 and the image starts at
            // the left edge.
            if (this.getWidth() > bgWidth) {
                bgX = (this.getWidth() - bgWidth) / 2;
            }

            if (this.getHeight() > bgHeight) {
                bgY = (this.getHeight() - bgHeight) / 2;
            }
            
            progressBgX = bgX + 7;
            // The track sits 26 px above the background's bottom (-90 + 64), e.g. bgY 40 and
            // height 200 give 214.
            progressBgY = bgY + bgImage.getHeight() - 90 + 64;

            progressFgY = progressBgY;
            labelFont = Strings.NORMAL_TEXT_FONT;

            int labelW = labelFont.stringWidth(label);
            // The label's block ends 49 px above the bottom of the background.
            labelY = bgY + bgHeight - (49 + labelFont.getHeight());
                   
            if (bgWidth > labelW) {
                labelX = (bgWidth - labelW) / 2;
                labelX += bgX;
            }
            
            // Tiles are drawn 1 px below the track's top edge.
            progressFgY += 1;
            progressFgX = progressBgX;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        // At or past maxValue progress becomes the track width; below it, progress is scaled by
        // step, e.g. 3 * 10 = 30, or down to the track when maxValue is wider than it.
        if (progress >= maxValue) {
            this.progress = progressBgImageW;
        } else if (maxValue > progressBgImageW) {
            this.progress = progress * progressBgImageW / maxValue;
        } else {
            this.progress = progress * step;
        }
        
        if (progressFgX >= (progressBgImageW - progressFgImage.getWidth())) {
            progressFgX = progressBgX;
        }
        
        if (progressFgX > progressBgX) {
            progressFgX += progressFgImage.getWidth();
        }

        // Repaints only the track rectangle, so the background and label are not redrawn.
        repaint(progressBgX, progressBgY, progressBgImageW, progressBgImage.getHeight());
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // maxValue must be positive: zero reaches the division. Below the track width step is
        // whole pixels, e.g. 100 / 30 = 3; above it setProgress scales down instead.
        if (maxValue >= progressBgImageW) {
            step = 1;
        } else {
            step = progressBgImageW / maxValue;
        }
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // No repaint here, so a new label appears at the next paint.
        this.label = label;
    }
}

/*
 * Adds an animated busy indicator below the base dialog's message: a foreground image slides
 * through a clipped window over a background bar. While the dialog is shown, a Timer runs a task
 * every 100 ms that moves the image 5 px right, wraps it back to the left edge and repaints only
 * the bar area. hideNotify cancels both the task and the timer. paint draws the image twice, once
 * ending and once starting at the current position, so the window always looks filled.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.tvm.res.Images;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PendingDialog extends AbstractDialog {
    private final Image image = Images.PENDING_FG;
    private final Image imgBg = Images.PENDING_BG;
    private final int imgWidth = image.getWidth();
    
    final int imgBgHeight = imgBg.getHeight();
    /**
     * The bar's bottom sits 15 px above the bottom of the dialog background.
     */
    final int imgBgY = bgY + bgHeight - imgBgHeight - 15;
    
    private final int imgHeight = image.getHeight();
    private final int imgY = imgBgY + ((imgBgHeight - imgHeight) / 2);
    
    
    private final int screenWidth = getWidth();
    final int imgLeft = (screenWidth - imgWidth) / 2;
    final int imgRight = imgLeft + imgWidth;
    final int bgWidth  = imgBg.getWidth();
    final int imgBgX = imgLeft - (bgWidth - imgWidth) / 2;
    
    public boolean isCancel = false;
    
    /**
     * Starts at the right edge, so the first tick wraps it to imgLeft.
     */
    int imgX = imgRight;
    
    /**
     * Only set while shown, so no timer thread outlives the dialog on screen.
     */
    private Timer timer;
    private TimerTask timerTask;
    
    public void reset() {
        isCancel = false;
        setMessage("Connecting to server...");
    }
    
    public void paint(Graphics g) {
        super.paint(g);
        
        g.setClip(imgBgX, imgBgY, bgWidth, imgBgHeight);
        g.drawImage(imgBg, imgBgX, imgBgY, TEXT_ALIGN_LEFT);
        
        // Clips to the foreground window so the two copies never spill outside it.
        g.setClip(imgLeft, imgY, imgWidth, imgHeight);
        g.drawImage(image, imgX, imgY, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(image, imgX, imgY, Graphics.TOP | Graphics.LEFT);
    }
    
    protected void showNotify() {
        super.showNotify();
        
        // Drops any task left from an earlier showing before scheduling a new one.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timerTask = new TimerTask() {
            public void run() {
                // Wraps once the right edge is reached, e.g. left 20 and width 100 give 20, 25, …,
                // 120, then 20 again.
                if (imgX >= imgRight) {
                    imgX = imgLeft;
                } else {
                    imgX += 5;
                }
                repaint(imgBgX, imgBgY, bgWidth, imgBgHeight);
            }    
        };

        if (timer == null) {
            timer = new Timer();
        }
        // First run at once, then every 100 ms.
        timer.schedule(timerTask, 0, 100);
    }

    protected void hideNotify() {
        super.hideNotify();
        
        timerTask.cancel();
        timerTask = null;
        timer.cancel();
        timer = null;
    }
    
}

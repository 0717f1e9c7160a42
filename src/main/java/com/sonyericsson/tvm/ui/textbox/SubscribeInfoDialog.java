/*
 * Draws the dialog background with three centred lines asking whether to subscribe and, once
 * subscription info is set, the plan name, price, currency and duration beneath them. paint
 * rebuilds every text position on each call: messageY starts at the background top, and each drawn
 * line first advances it by one font height. A 10 px gap separates the question from the info
 * block. setInfo only stores the info and does not repaint.
 */
package com.sonyericsson.tvm.ui.textbox;

import com.sonyericsson.starhub.protocol.bean.SubInfo;

import javax.microedition.lcdui.Graphics;

public class SubscribeInfoDialog extends AbstractDialog {

    private SubInfo info;
    
    private String[] message;
    
    private final int hCentre = getWidth() / 2;
    
    public SubscribeInfoDialog() {
        messageX = bgX + 25;
        message = new String[]{"You don't have the", "subscription for this", "channel. Subscribe now?"};
    }
    
    
    public void paint(Graphics g) {
        drawBackground(g);
        g.setFont(font);
        messageY = bgY;      
        for(int i=0; i<message.length; i++)
        {
            drawDesc(g, message[i]);
        }
       
        messageY += 10;
    	if (info != null) {
    	    // The info lines share the x that centres the plan name, so they are left-aligned
    	    // under its start.
    	    messageX = (getWidth() - font.stringWidth(info.subName)) / 2;
            drawString(g, info.subName);
            drawString(g, new StringBuffer("Price: ").append(info.price)
                    .toString());
            drawString(g, new StringBuffer("Currency: ").append(info.currency)
                    .toString());
            drawString(g, new StringBuffer("Duration: ").append(info.duration)
                    .toString());
        }


        
    }

    private void drawString(Graphics g, String msg) {

        // Pre-increment draws at the advanced y, so each line sits one font height below the
        // previous one.
        g.drawString(msg, messageX, messageY += fontHeight, TEXT_ALIGN_LEFT);
    }
    
    private void drawDesc(Graphics g, String msg)
    {
        g.drawString(msg, hCentre, messageY += fontHeight, TEXT_ALIGN_CENTRE); 
    	
    }

    public void setInfo(SubInfo info) {
        this.info = info;
    }
}

package com.sonyericsson.tvm.ui.epg;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.ui.AbstractHomescreenCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws a background image, a centred title and a list of programme
 * entries (logo, time, name).
 */
public class EpgBox extends AbstractHomescreenCanvas{

	private EpgInfo[] epgInfos;
	/**
	 * Background image
	 */
	private Image bgImage;
	private int bgX;
	private int bgY;
	
	private static final int LEFT_BG = 5;
	private static final int TOP_LABEL = 15;
	private static final int TOP_BG = 15;
	private static final int ROW_SPACING = 10;
	private static final int STYLE_IMAGE = Graphics.LEFT | Graphics.TOP;
	
	private static final int LOGO_W = 20;
	private static final int LOGO_H = 20;
	
	
	
	private String title = "Program Guide";
	private int titleX;
	private int titleY;
	private Font titleFont;
	Font contentFont;
	
	public EpgBox(){
		init();
	}
	/**
	 * If the screen is not wider or taller than the background, bgX or bgY stays 0. The title is
	 * centred within the background's width, not the screen's.
	 */
	private void init(){
		try {
			bgImage = Image.createImage("/bg/update_result_bg.png");
			int width = bgImage.getWidth();
			int height = bgImage.getHeight();
			if (getWidth() > width ) {
				bgX = (getWidth() - width) / 2 ;
			}
			if (getHeight() > height) {
				bgY = (getHeight() - height) / 2;
			}
			contentFont = Strings.NORMAL_TEXT_FONT;
			titleFont = Strings.TITLE_FONT;
			int titleWidth = titleFont.stringWidth(title);
			titleY = bgY + TOP_LABEL;
			if (width > titleWidth) {
				titleX = (width - titleWidth)/2;
				titleX += bgX;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void paint(Graphics g) {
		g.drawImage(bgImage, bgX, bgY, STYLE_IMAGE);
		drawLabel(g);
	}
	private void drawLabel(Graphics g){
		g.setFont(titleFont);	
		g.setColor(Strings.FONT_COLOR);
		g.drawString(title, titleX, titleY, STYLE_IMAGE);
		drawEpgInfo(g);
	}
	
	private void drawEpgInfo(Graphics g){
		if (epgInfos == null) {
			return;
		}
		if(epgInfos.length<=0)
		{
			return;
		}
		// Each entry puts the time beside the logo and the name one line below, starting at x. For
		// example, with a logo and bgX 10, time starts at 10+5+20+5 = 40.
		int x = bgX + LEFT_BG;
		int y = titleY + TOP_BG + titleFont.getHeight();
		int length = epgInfos.length;
		int timeContentX = 0;
		for (int i = 0; i < length; i++) {	
			if (epgInfos[i].logoImage != null) {
				g.drawImage(epgInfos[i].logoImage, x, y, STYLE_IMAGE);		
				timeContentX = LOGO_W + LEFT_BG + x;
			}else {
				timeContentX = x;
			}
			drawContent(g, epgInfos[i].time, timeContentX , y);
			// drawContent returns the y below its last line, so a wrapped name pushes the next
			// entry down.
			y = drawContent(g, epgInfos[i].name, x, y + contentFont.getHeight());
			y += ROW_SPACING;
		}
	}	
	/**
	 * Fits text between contentX and the background's right edge, breaking at spaces, or inside a
	 * word that has none. The first pass carries the cut-off words to a second line. On that second line each cut adds "..." and
	 * the width is measured again. At most two lines are drawn, and the y below the last one is
	 * returned.
	 */
	private int drawContent(Graphics g, String content, int contentX,int contentY){
		int bgX2 = bgX + bgImage.getWidth();
		boolean isRest = false;
		int index = 0;
		String tempContent2 = content;
		String tempContent = null;
		int m = 0;
		int contentX2 = contentX + contentFont.stringWidth(tempContent2);
		/**
		 * draw content, wrapping at spaces; the second line is cut with "..."
		 */
		while (true) {
			++m;
			while (bgX2 < contentX2) {
				index = tempContent2.lastIndexOf(' ');	
				if (index < 0) {
					// A word wider than the line is cut a character at a time, before any "...".
					index = tempContent2.length() - (m >= 2 && tempContent2.endsWith("...") ? 4 : 1);
				}
				tempContent2 = tempContent2.substring(0, index);				
				isRest = true;			
				if (m >=2) {
					isRest = false;				
					tempContent2 = new StringBuffer(tempContent2).append("...").toString();
				}		
				contentX2 = contentX + contentFont.stringWidth(tempContent2);
			}
			g.setFont(contentFont);
			g.setColor(Strings.FONT_COLOR);
			g.drawString(tempContent2, contentX, contentY , STYLE_IMAGE);
			if (index >= content.length()) {
				contentY += contentFont.getHeight();
				return contentY;
			}else {
				tempContent = content.substring(index).trim();
				content = tempContent;
				contentY += contentFont.getHeight();
				contentX2 = contentX + contentFont.stringWidth(tempContent);	
				tempContent2 = tempContent;		
				
				if (!isRest) {
					break;
				}else {
					isRest = false;
				}
			}
		}
		return contentY;
	}

	/**
	 * Logos are scaled to 20x20 in place, so the caller's EpgInfo objects are changed. A null or
	 * empty array is stored as given, and painting then skips the list.
	 */
	public void setEpgInfos(EpgInfo[] infos) {
		if ( infos !=null && infos.length > 0) {
			for ( int i = 0 ; i < infos.length;i++){
				if(infos[i].logoImage != null){				
					infos[i].logoImage = Images.enlargeImage(infos[i].logoImage, LOGO_W , LOGO_H);
				}
			}
		}
		this.epgInfos = infos;
	}

	/**
	 * Only the text changes. titleX and titleY keep the values measured in init.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * Converts a ProgramInfo into a guide row: its title, a start-end time text and a logo image built
 * by Images.createConnectionImage.
 */
package com.sonyericsson.tvm.ui.epg;

import com.sonyericsson.starhub.protocol.bean.ProgramInfo;
import com.sonyericsson.tvm.res.Images;

import javax.microedition.lcdui.Image;

public class EpgInfo {
	public String time;
	public String name;
	public Image logoImage;
	
	public EpgInfo(ProgramInfo info){
		name = info.title;
		// Only the text after 'T' is kept and cut to five characters, so "...T18:30:00" and
		// "...T19:00:00" yield "18:30-19:00".
		time = new StringBuffer(getTime(info.publishedStartTime.substring(info.publishedStartTime.indexOf('T') + 1))).append("-").append(getTime(info.publishedEndTime.substring(info.publishedEndTime.indexOf('T') + 1))).toString();
		logoImage = Images.createConnectionImage(info.programLogo);	
	}
	
	private String getTime(String timeOfDay){
		if (timeOfDay != null) {
			return timeOfDay.substring(0, 5);
		}
		return "";
	}
}

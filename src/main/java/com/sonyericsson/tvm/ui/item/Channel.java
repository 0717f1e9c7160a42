/*
 * Represents one channel item with a trimmed title, description lines, URL, timestamp, access flag
 * and three sized icons, and converts it to and from a byte array. Setters normalize text through
 * Strings.splitChannelItemStr and rebuild icons through initIcon. deSerialize reads the fields in
 * the same order serialize writes them, so both must change together.
 */
package com.sonyericsson.tvm.ui.item;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.res.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Channel {
	public String title;
	public String url;
	public String[] desc;
	public long timestamp;
	public Image icon;
	public Image blurIcon;
	public Image focusIcon;
	public boolean accessAllowed ;
	

	private static final String INIT_DESC = "Select 'Refresh' in 'Options' to see latest updates.";
	private static final String INIT_URL = "";
	private static final int TITLE_CHAR_SIZE = 18;
	public static final int DESC_LINE_CHAR_SIZE = 25;
	private static final int DESC_LINE_SIZE = 4;

	/**
	 * Placeholder channel: dummy icon, title "Reminder", the refresh hint as description, empty
	 * URL, timestamp 0 and access off.
	 */
	public Channel() {
		this(Images.DUMMY_IMG, "Reminder", INIT_DESC, INIT_URL,  0, false);
	}
	/**
	 * Used by deSerialize; takes description lines already split, and a null array becomes an
	 * empty one.
	 */
	private Channel(Image focusIcon, String title, String[] desc, String url,  long timestamp ,boolean isAccessAllow) {
		initIcon(focusIcon);
		setTitle(title);
		if (desc != null) {
			this.desc = desc;
		} else {
			this.desc = new String[0];
		}
		
		if (url != null) {
			this.url = url;
		} else {
			url = INIT_URL;
		}
		this.timestamp = timestamp;
		accessAllowed = isAccessAllow;
	}
	

	/**
	 * Derives all three icons from one source: 74x56 for focus, 37x28 as the normal icon, and the
	 * blurred icon made from the 37x28 copy.
	 */
	private void initIcon(Image focusIcon){
		this.focusIcon = Images.enlargeImage(focusIcon, 74, 56);
		icon = Images.enlargeImage(focusIcon, 37, 28);
		blurIcon = Images.blurImage(icon);
	}
	
	/**
	 * Splits a single description string into lines; accessAllowed is not set here and stays
	 * false.
	 */
	private Channel(Image focusIcon, String title, String desc, String url, long timestamp ,boolean isAccessAllow) {
		initIcon(focusIcon);
		setTitle(title);
		if (desc != null) {
			setDesc(desc);
		} else {
			this.desc = new String[0];
		}
		
		if (url != null) {
			this.url = url;
		} else {
			url = INIT_URL;
		}
		this.timestamp = timestamp;
	}
	
	public void setDesc(String desc) {
		// Asks the splitter for at most 4 lines of 25 characters.
		this.desc = Strings.splitChannelItemStr(desc,DESC_LINE_CHAR_SIZE,DESC_LINE_SIZE);
	}
	
	public void setTitle(String title) {
		// Null or blank titles become empty; titles over 18 characters keep only the first piece
		// the splitter returns for an 18-character, one-line limit.
		if(title != null && title.trim().length() > 0){
			title = title.trim();
			if (title.length() > TITLE_CHAR_SIZE) {
				this.title = Strings.splitChannelItemStr(title,TITLE_CHAR_SIZE,1)[0];
			}else{
				this.title = title;
			}	
		}else {
			this.title = "";
		}
	};
	
	public void setIcon(Image focusIcon){
		if (focusIcon != null) {
			initIcon(focusIcon);
		}else {
			initIcon(Images.DUMMY_IMG);
		}
	}
	
	/**
	 * Reads title and url as UTF, timestamp as long, access as boolean, an int count then that
	 * many UTF lines, then an int icon length and the raw image bytes. A zero icon length falls
	 * back to DUMMY_IMG; any exception, such as a truncated stream, returns null.
	 */
	public static Channel deSerialize(byte[] data) {
		if (data == null || data.length < 1) {
			return null;
		}		

		ByteArrayInputStream is = new ByteArrayInputStream(data);
		DataInputStream reader = new DataInputStream(is);
		try {
			String title = reader.readUTF();
			String url = reader.readUTF();
			long timestamp = reader.readLong();
			boolean accessAllowed = reader.readBoolean();
			int len = reader.readInt();
			String[] desc = null;
			if (len > 0) {
				desc = new String[len];
				for (int i = 0; i < len; i++) {
					desc[i] = reader.readUTF();
				}
			}
			
			Image icon = null;
			len = reader.readInt();
			if (len > 0) {
				byte[] iconBytes = new byte[len];
				reader.read(iconBytes);
				icon = Image.createImage(iconBytes, 0, iconBytes.length);
				iconBytes = null;
			}else {
				icon = Images.DUMMY_IMG;
			}
			return new Channel(icon, title, desc, url,  timestamp,accessAllowed);
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
			reader = null;
			is = null;
		}
		return null;
	}

	/**
	 * Icon bytes come from the caller, not from the Image fields; a null or empty buffer writes
	 * length 0, which deSerialize maps to the dummy icon. Returns null if writing fails.
	 */
	public byte[] serialize(byte[] iconBuffer) {
		byte[] bytes = null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(os);
		try {
			writer.writeUTF(title);
			writer.writeUTF(url);
			writer.writeLong(timestamp);
			writer.writeBoolean(accessAllowed);

			if(desc != null && desc.length >= 1){
				writer.writeInt(desc.length);
				for (int i = 0; i < desc.length; i++) {
					writer.writeUTF(desc[i]);
				}
			}else {
				writer.writeInt(0);
			}
			
			if (iconBuffer != null && iconBuffer.length >= 1) {
				writer.writeInt(iconBuffer.length);
				writer.write(iconBuffer);
			}else {
				writer.writeInt(0);
			}
			writer.flush();
			bytes = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(writer != null){
					writer.close();
					writer = null;
					os = null;
				}
			} catch (Exception e2) {
			}
		}
		return bytes;
	}
	
}

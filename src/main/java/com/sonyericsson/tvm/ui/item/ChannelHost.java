/*
 * Keeps a single shared array of channels with a focus position that wraps at both ends.
 * getInstance creates it lazily from the record store or ten placeholders; right and left move the
 * focus and return the new channel, getChannel reads relative to the focus without moving it, and
 * resetChannel swaps the array and sets focus back to 0.
 */
package com.sonyericsson.tvm.ui.item;

import com.sonyericsson.tvm.rms.RecordManager;

/**
 * ChannelHost stores the channels and manages them
 */
public class ChannelHost{
	private Channel[] channels;
	/**
	 * channels length and last index
	 */
	private int length;
	private int lastIndex;
	
	private int focusIndex;
	
	private static ChannelHost instance;
	
	
	/**
	 * Loads channels from the record store when it exists and opens, and the store is always
	 * closed afterwards. Otherwise ten placeholder channels are created.
	 */
	private ChannelHost() {

		if (RecordManager.existChannelStore()) {
			try {
				if(RecordManager.openChannelStore()){
					channels = RecordManager.getAllChannels();
				}else{
					initialData();
				}
			} finally {
				RecordManager.closeChannelStore();
			}
		} else {
			initialData();
		}
		// length and lastIndex are cached and must be refreshed whenever channels changes, as
		// resetChannel does.
		length = channels.length;
		lastIndex = length - 1;
		focusIndex = 0;
	}

	private void initialData() {	
		Channel[] channels=
		{
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		new Channel(),
		};
		this.channels=channels;
	}

	public void resetChannel(Channel[] channels) {
		synchronized (this.channels) {
			this.channels = channels;
			focusIndex = 0;
			length = channels.length;
			lastIndex = length  - 1;
		}
	}
	
	public static synchronized ChannelHost getInstance() {
		if (instance == null) {
			instance = new ChannelHost();
		}
		return instance;
	}
	
	public Channel right() {
		if(focusIndex == lastIndex){
			focusIndex = 0;
		}else {
			++focusIndex;
		}		
		return channels[focusIndex];
	}

	public Channel left() {
		if(focusIndex == 0){
			focusIndex = lastIndex;
		}else {
			--focusIndex;
		}	
		return channels[focusIndex];
	}
	
	/**
	 * Example with length 10 and focus 2: offset 12 gives (12+2)%10 = 4; offset -3 gives 2-3+10 =
	 * 9, since 3 exceeds the focus.
	 */
	public Channel getChannel(int offset) {
		int index = focusIndex;
		if (offset >= 0) {
			 index = (offset + focusIndex) % length;
		}else {
			offset = offset % length;
			index = (focusIndex + offset + ((-offset > focusIndex)? length : 0));
		}
		
		return channels[index];
	}
	
	public Channel[] getChannels() {
		return channels;
	}

	

}

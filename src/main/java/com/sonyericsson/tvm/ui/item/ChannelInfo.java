/*
 * Holds a channel's id, name, logo, type, position and access flag as strings.
 */
package com.sonyericsson.tvm.ui.item;

public class ChannelInfo {
	public String id ;
	public String name;
	public String logo ;
	public String type ;
	public String position;
	public String accessAllowed;
	
}

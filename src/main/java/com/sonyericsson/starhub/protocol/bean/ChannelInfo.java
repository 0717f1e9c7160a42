/*
 * Plain public-field holder describing one channel, including whether access is allowed.
 */
package com.sonyericsson.starhub.protocol.bean;

public class ChannelInfo {

    public String id;
    public String name;
    public String type;
    public String logo;
    public String position;
    public boolean accessAllowed;
}

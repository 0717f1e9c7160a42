/*
 * Plain holder combining a program's guide fields with a channel id and a stream-list URL.
 */
package com.sonyericsson.starhub.protocol.bean;

public class ViewChannel {
    public String id;
    public String vmChannelUrl;
    public String title;
    public String publishedStartTime;
    public String publishedEndTime;
    public String duration;
    public String programLogo;
    public String programDetailsUrl;
    public String programId;
}

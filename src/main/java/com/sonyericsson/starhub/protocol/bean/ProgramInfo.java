package com.sonyericsson.starhub.protocol.bean;

/**
 * Plain public-field holder for one guide entry: title, published times, duration, logo and links.
 */
public class ProgramInfo {
    public String programId;
    public String title;
    public String publishedStartTime;
    public String publishedEndTime;
    public String duration;
    public String programLogo;
    public String programDetailsUrl;
    public String vmChannelUrl;
}

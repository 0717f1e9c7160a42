package com.sonyericsson.starhub.protocol.bean;

/**
 * Plain holder for one channel stream entry and its addresses.
 */
public class VMChannel {
    public String id;
    public String programId;
    public String programRTSP;
    public String programSDP;
    public String programHTTP;
}

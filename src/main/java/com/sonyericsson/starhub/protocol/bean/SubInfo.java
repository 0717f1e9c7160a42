package com.sonyericsson.starhub.protocol.bean;

/**
 * Plain public-field holder for one subscription offer and its terms.
 */
public class SubInfo {

    public String currency;
    public String subId;
    public String condition;
    public String price;
    public String subName;
    public String desc;
    public String duration;
    
}

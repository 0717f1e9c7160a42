package com.sonyericsson.tvm.mitv;

import com.sonyericsson.starhub.protocol.bean.ChannelInfo;
import com.sonyericsson.starhub.protocol.bean.ProgramInfo;
import com.sonyericsson.starhub.protocol.bean.SubInfo;
import com.sonyericsson.tvm.mitv.exception.MiTvException;

/**
 * Contract for the TV service operations: list channels, resolve a channel's stream address, read
 * its guide, read subscription terms and subscribe. Every operation reports a failure by throwing
 * MiTvException instead of returning an error value.
 */
public interface MiTVStub {

    public abstract String getChannelUrl(String channelId, boolean accessAllowed)
	    throws MiTvException;

    public abstract ChannelInfo[] getAllChannels() throws MiTvException;

    public abstract ProgramInfo[] getGuide(String channelId)
	    throws MiTvException;

    public abstract SubInfo getSubscribeInfo(String channelId)
	    throws MiTvException;

    public abstract boolean subscribe(String subscriptionId)
	    throws MiTvException;

}

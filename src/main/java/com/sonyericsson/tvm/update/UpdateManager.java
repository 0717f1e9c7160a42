/*
 * Refreshes the channel list from a server: it fetches every channel info through a stub, merges
 * them into at most MAX_CHANNEL Channel objects, writes each to the record store and then gives
 * the array to ChannelHost. One shared instance is used, and setMidlet must be called before
 * update because updateChannel reads channel descriptions from the midlet. The public cancel flag
 * is checked between steps and for each channel; a cancelled run returns without replacing the
 * host's channels. Progress moves from 4 after the fetch to just under 10 across the channel loop.
 */
package com.sonyericsson.tvm.update;

import com.sonyericsson.starhub.protocol.bean.ChannelInfo;
import com.sonyericsson.tvm.exception.UpdateFailedException;
import com.sonyericsson.tvm.mitv.MiTVStub;
import com.sonyericsson.tvm.mitv.MiTVStubImpl;
import com.sonyericsson.tvm.mitv.exception.MiTvException;
import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.IBaseMIDlet;
import com.sonyericsson.tvm.ui.item.Channel;
import com.sonyericsson.tvm.ui.item.ChannelHost;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;

import javax.microedition.lcdui.Image;

public class UpdateManager {
    private static final int PROGRESS_READ_RSS = 4;

    private static final int MAX_CHANNEL = 30;

    private static UpdateManager instance = new UpdateManager();

    private IBaseMIDlet midlet;

    private ChannelHost host;

    private MiTVStub stub;

    /**
     * Only read in this class, so once it is true every later update returns early until another
     * class clears it.
     */
    public boolean cancel;

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * 更新channel信息
     * @param url 服务器地址
     * @param progress 进度条对话框,如果没有可以传null
     * @throws UpdateFailedException
     */
    public void update(String url, ProgressMsgDlg progress) throws UpdateFailedException {
        if (host == null) {
            host = ChannelHost.getInstance();
        }
        if (cancel) {
            return;
        }
        // The stub is built from the url of the first call only; later calls reuse it.
        if (stub == null) {
            stub = MiTVStubImpl.getInstance(url);
        }
        if (cancel) {
            return;
        }
        ChannelInfo[] srcChannels = null; //从服务器获取的infos
        try {
            srcChannels = stub.getAllChannels();
        } catch (MiTvException e) {
            // The message of the stub's exception is kept in the update failure.
            throw new UpdateFailedException(e.getMessage());
        }
        if (cancel) {
            return;
        }
        if (srcChannels == null || srcChannels.length == 0) {
            throw new UpdateFailedException();
        }

        setProgress(progress, PROGRESS_READ_RSS); //读取rss成功

        final int srcSize = srcChannels.length;
        final int size = srcSize < MAX_CHANNEL ? srcSize : MAX_CHANNEL; //channel最大值

        if (srcChannels == null || srcSize <= 0) {
            return;
        }
        // Copying the host's current channels lets the existing Channel objects be updated in
        // place. Example: with 10 existing channels and 40 from the server, size is 30, 10 are
        // reused and 20 are new.
        Channel[] channels = new Channel[size];
        final int length = host.getChannels().length < size ?
                host.getChannels().length : size;
        System.arraycopy(host.getChannels(), 0, channels, 0, length);
        final int distance = 6; //图片下载所占的进度跨度
        try {
            RecordManager.openChannelStore();
            for (int i = 0; i < size; i++) {
                final ChannelInfo channelInfo = srcChannels[i];
                if (channels[i] == null) {
                    channels[i] = new Channel();
                }
                final Channel channel = channels[i];
                // Integer division spreads 6 progress units over the loop. Example: size 30 and i
                // 15 give 4 + 90 / 30 = 7; the value never reaches 10.
                setProgress(progress, PROGRESS_READ_RSS + (distance * i) / size);
                if (cancel) {
                    return;
                }
                // Record indices start at 1, so channel i is stored at i + 1.
                updateChannel(i + 1, channelInfo, channel);
            }
        } finally {
            // The store is closed even when the loop is cancelled or throws.
            RecordManager.closeChannelStore();
        }
        if (!cancel) {
            host.resetChannel(channels);
        }
    }

    private void setProgress(ProgressMsgDlg progressDialog, int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void updateChannel(int index, final ChannelInfo channelInfo, final Channel channel) {
        String id = channelInfo.id;
        // A description from the midlet takes priority over the server's channel name.
        String channelDesc = midlet.getChannelDesc(id);
        if (channelDesc != null) {
            channel.setDesc(channelDesc);
        } else {
            channel.setDesc(channelInfo.name);
        }
        channel.setTitle(id);

        if (channelInfo.accessAllowed) {
            channel.accessAllowed = true;
        } else {
            channel.accessAllowed = false;
        }

        //可能比较耗时
        byte[] buffer = Images.getOnlineBuffer(channelInfo.logo);
        Image image = null;
        // When no usable image comes from the logo, the image stored earlier at this index is
        // written again, so the record keeps its old image while the icon stays unchanged.
        if (buffer != null && buffer.length > 0) {
            try {
                image = Image.createImage(buffer, 0, buffer.length);
                if (image != null) {
                    channel.setIcon(image);
                    image = null;
                } else {
                    buffer = RecordManager.getChannelImage(index);
                }
            } catch (Exception e) {
                buffer = RecordManager.getChannelImage(index);
            }
        } else {
            buffer = RecordManager.getChannelImage(index);
        }
        // The record is written whatever happened to the image.
        RecordManager.setChannel(index, channel.serialize(buffer));
        buffer = null;
    }

    public void setMidlet(IBaseMIDlet midlet) {
        this.midlet = midlet;
    }
}

/*
 * Checks channel serialization and the record store, and that a stored icon survives a refresh
 * whose logo fails and then a restart. It also checks how ChannelHost indexes relative to the
 * focused channel. Setup starts one MIDlet and presses key 2. The second test's restart replaces
 * that MIDlet for the tests after it.
 */
package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.item.Channel;
import com.sonyericsson.tvm.ui.item.ChannelHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Channels in the record store, and the host's wrapping. */
public class ChannelStoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.midlet().keyPressed(2);
    }

    @Test
    public void serializedChannelReadsBackWithItsStoredImage() throws Exception {
        // The icon bytes come from a bundled resource, and serialize packs them into the record
        // together with the channel fields.
        byte[] icon = bytes("/icon/lsk.png");
        Channel channel = new Channel();
        channel.setTitle("NewsNow");
        channel.accessAllowed = true;
        byte[] record = channel.serialize(icon);

        // A round trip must keep the title, the desc array and the access flag.
        Channel read = Channel.deSerialize(record);
        assertEquals("NewsNow", read.title);
        assertArrayEquals(channel.desc, read.desc);
        assertTrue(read.accessAllowed);
        RecordManager.openChannelStore();
        try {
            // Stores the record as channel 1, and the image read back must equal the bytes given
            // to serialize.
            RecordManager.setChannel(1, record);
            assertArrayEquals(icon, RecordManager.getChannelImage(1));
        } finally {
            RecordManager.closeChannelStore();
        }
    }

    @Test
    public void aRefreshWhoseLogoFailsKeepsTheStoredIcon() throws Exception {
        // The first refresh stores every logo. The second refresh makes the Sports1 logo fail. The
        // restart then loads channels from the record store, so the icon must be the one stored by
        // the first refresh.
        Phone.focusAndRefresh();
        Phone.server.failingLogos.add("Sports1");
        Phone.focusAndRefresh();
        Phone.restart();
        Phone.waitFor(FocusView.class);
        Channel sports = ChannelHost.getInstance().getChannels()[1];
        assertEquals("Sports1", sports.title);
        int[] rgb = new int[1];
        // Reads one pixel at (37, 28) of the focus icon. Bits 8-15 are green and must exceed 0x80,
        // and bits 16-23 are red and must stay below 0x60.
        sports.focusIcon.getRGB(rgb, 0, 1, 37, 28, 1, 1);
        assertTrue("the logo's green, not the placeholder's grey", ((rgb[0] >> 8) & 0xFF) > 0x80 && ((rgb[0] >> 16) & 0xFF) < 0x60);
    }

    @Test
    public void getChannelWrapsBothWays() throws Exception {
        Phone.midlet().keyPressed(2);
        ChannelHost host = ChannelHost.getInstance();
        Channel[] channels = host.getChannels();
        int n = channels.length;
        int focus = java.util.Arrays.asList(channels).indexOf(host.getChannel(0));
        assertSame(channels[(focus + n - 1) % n], host.getChannel(-1));
        assertSame(channels[(focus + n - 1) % n], host.getChannel(-n - 1));
        assertSame(channels[focus], host.getChannel(-n));
        assertSame(channels[(focus + 2) % n], host.getChannel(n + 2));
        assertNotNull(host.right());
        assertSame(channels[(focus + 1) % n], host.getChannel(0));
    }

    /**
     * Copies the resource one byte at a time until read returns -1.
     */
    private static byte[] bytes(String resource) throws Exception {
        try (InputStream in = ChannelStoreTest.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }
}

/*
 * Checks how the protocol handlers turn MiTV answers from a loopback Fixture into beans, and which
 * status code a handler keeps after a failed call. Fixture answers every path with the same body,
 * so the path passed to server.url only names the request. Each test therefore sets server.body
 * before each handler call. Setup starts the MIDlet first and then creates the one server that all
 * tests share.
 */
package com.sonyericsson.starhub.protocol;

import static com.sonyericsson.tvm.ui.Fixture.mitv;
import static org.junit.Assert.assertEquals;

import com.sonyericsson.starhub.protocol.bean.ChannelInfo;
import com.sonyericsson.starhub.protocol.bean.ProgramInfo;
import com.sonyericsson.starhub.protocol.bean.VMChannel;
import com.sonyericsson.starhub.protocol.bean.ViewChannel;
import com.sonyericsson.tvm.ui.Fixture;
import com.sonyericsson.tvm.ui.Phone;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The parsing rules and status codes of the protocol handlers. */
public class ProtocolRulesTest {
    private static Fixture server;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        server = new Fixture();
    }

    @Test
    public void channelListKeepsNoPlaylistAndNoLogoOutsideHttp() {
        // Of four channels, only A and D may remain: B has type Playlist and C's logo is an ftp
        // URL. D's access text "no" must map to false.
        server.body = mitv("0", channel("A", "Live", "http://h/a.png", "yes") + channel("B", "Playlist", "http://h/b.png", "yes")
                + channel("C", "Live", "ftp://h/c.png", "yes") + channel("D", "Live", "http://h/d.png", "no"));
        ChannelInfo[] channels = new ChannelListHandler().getChannelList(server.url("/channelList.do"));
        assertEquals(2, channels.length);
        assertEquals("A", channels[0].id);
        assertEquals(true, channels[0].accessAllowed);
        assertEquals("D", channels[1].id);
        assertEquals(false, channels[1].accessAllowed);
    }

    @Test
    public void vmChannelListKeepsOnlyChannelsWithAStream() {
        // Channel A has an empty ProgramRTSP and must be dropped. B keeps its stream URL and takes
        // its program id from the Program element's attribute.
        server.body = mitv("0", "<Channel><ChannelId>A</ChannelId><Program programId=\"a1\"><ProgramRTSP></ProgramRTSP></Program></Channel>"
                + "<Channel><ChannelId>B</ChannelId><Program programId=\"b1\"><ProgramRTSP>rtsp://h/b</ProgramRTSP></Program></Channel>");
        VMChannel[] channels = new VMChannelListHandler().getVMChannelList(server.url("/VMChannelList.do"));
        assertEquals(1, channels.length);
        assertEquals("b1", channels[0].programId);
        assertEquals("rtsp://h/b", channels[0].programRTSP);
    }

    @Test
    public void programIdComesFromTheAttribute() {
        server.body = mitv("0", "<Channel><ChannelId>A</ChannelId><Program programId=\"p1\"><Title>News</Title></Program></Channel>");
        ProgramInfo[] programs = new ProgramListHandler().getProgramList(server.url("/overview.do"));
        // The same body goes through two handlers, and both must take programId from the attribute
        // rather than from a child element.
        ViewChannel[] channels = new OverviewHandler().getViewChannelList(server.url("/overview.do"));
        assertEquals("p1", programs[0].programId);
        assertEquals("News", programs[0].title);
        assertEquals("A", channels[0].id);
        assertEquals("p1", channels[0].programId);
    }

    @Test
    public void textSplitByAnEntityIsKeptWhole() {
        // "&amp;" splits the character data into several chunks. Each handler must join the
        // chunks, so every expected value holds a plain "&". This case covers the logo, the RTSP
        // URL, the title in both program handlers, the terms and the subscribe message.
        server.body = mitv("0", channel("A", "Live", "http://h/a.png?x=1&amp;y=2", "yes"));
        assertEquals("http://h/a.png?x=1&y=2", new ChannelListHandler().getChannelList(server.url("/channelList.do"))[0].logo);
        server.body = mitv("0", "<Channel><ChannelId>A</ChannelId><Program programId=\"a1\"><ProgramRTSP>rtsp://h/a?x=1&amp;y=2</ProgramRTSP>"
                + "<Title>Tom &amp; Jerry</Title></Program></Channel>");
        assertEquals("rtsp://h/a?x=1&y=2", new VMChannelListHandler().getVMChannelList(server.url("/VMChannelList.do"))[0].programRTSP);
        assertEquals("Tom & Jerry", new ProgramListHandler().getProgramList(server.url("/overview.do"))[0].title);
        assertEquals("Tom & Jerry", new OverviewHandler().getViewChannelList(server.url("/overview.do"))[0].title);
        server.body = mitv("0", "<TermsAndConditions>Terms &amp; conditions</TermsAndConditions>"
                + "<SubscribeMessage>Sports &amp; more</SubscribeMessage>");
        SubInfoHandler subInfo = new SubInfoHandler();
        subInfo.getSubInfos(server.url("/subscriptionInfo.do"));
        assertEquals("Terms & conditions", subInfo.termsAndConditions);
        assertEquals("Sports & more", new SubscribeHandler().getSubscribeMs(server.url("/subscribe.do")));
    }

    /**
     * The case is chosen by the expected code: 1 for a non-http URL, 2 for an empty answer, 3 when
     * nothing listens on the port and 5 for XML cut off mid-element. status() also requires an
     * empty array, never null, in each case.
     */
    @Test
    public void statusCodesTellWhyNothingCameBack() throws Exception {
        assertEquals(1, status("ftp://127.0.0.1/channelList.do"));
        server.body = "";
        assertEquals(2, status(server.url("/channelList.do")));
        int closed;
        // Binding port 0 takes a free port, and closing the socket frees it again. A connection to
        // that port is then refused, unless another process takes the port in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(3, status("http://127.0.0.1:" + closed + "/channelList.do"));
        server.body = "<MiTV><Channel>";
        assertEquals(5, status(server.url("/channelList.do")));

        // The first call fails on the truncated body that is still set, which leaves code 5. A
        // later valid, empty list on the same handler must reset statusCode to 0.
        ChannelListHandler reused = new ChannelListHandler();
        reused.getChannelList(server.url("/channelList.do"));
        server.body = mitv("0", "");
        reused.getChannelList(server.url("/channelList.do"));
        assertEquals("a later success clears the failure", 0, reused.statusCode);
    }

    /**
     * Uses a fresh handler for each call, so a code left by an earlier call cannot leak into the
     * result.
     */
    private static int status(String url) {
        ChannelListHandler handler = new ChannelListHandler();
        assertEquals(0, handler.getChannelList(url).length);
        return handler.statusCode;
    }

    /**
     * Builds one Channel element; ChannelName repeats the id.
     */
    private static String channel(String id, String type, String logo, String access) {
        return "<Channel><ChannelId>" + id + "</ChannelId><ChannelType>" + type + "</ChannelType><ChannelName>" + id
                + "</ChannelName><ChannelLogo>" + logo + "</ChannelLogo><AccessAllowed>" + access + "</AccessAllowed></Channel>";
    }
}

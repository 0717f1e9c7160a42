/*
 * Drives MiTVStubImpl against a Fixture whose body each call sets. It checks which ReturnCode
 * values let a call return and how failures reach the caller as MiTvException. getInstance gets
 * the base URL once in setup, and the stub's calls go to paths under it.
 */
package com.sonyericsson.tvm.mitv;

import static com.sonyericsson.tvm.ui.Fixture.mitv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sonyericsson.tvm.mitv.exception.MiTvException;
import com.sonyericsson.tvm.ui.Fixture;
import com.sonyericsson.tvm.ui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

/** MiTVStubImpl: codes 0 and 100 pass, any other throws with code and message. */
public class ReturnCodeTest {
    private static Fixture server;
    private static MiTVStub stub;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        server = new Fixture();
        stub = MiTVStubImpl.getInstance(server.url("/MiTV/"));
    }

    @Test
    public void zeroAndHundredPassOthersThrowWithCodeAndMessage() throws Exception {
        server.body = mitv("0", "");
        assertEquals(0, stub.getAllChannels().length);
        server.body = mitv("100", "");
        assertEquals(null, stub.getChannelUrl("A", true));
        // A code other than 0 or 100 must throw. The message is the code followed by the
        // ReturnMessage, and mitv always sets that message to "Busy".
        server.body = mitv("300", "");
        try {
            stub.getGuide("A");
            fail("code 300 passed");
        } catch (MiTvException e) {
            assertEquals("300Busy", e.getMessage());
        }
        // A body that is not XML must also throw, with a message that carries status code 5.
        server.body = "not xml";
        try {
            stub.getSubscribeInfo("A");
            fail("a parse failure passed");
        } catch (MiTvException e) {
            assertEquals("exceptiion code:5", e.getMessage());
        }
    }

    @Test
    public void subscribeIsTrueOnlyOnZero() throws Exception {
        server.body = mitv("0", "<SubscribeMessage>Done</SubscribeMessage>");
        assertTrue(stub.subscribe("S"));
        server.body = mitv("100", "");
        assertFalse(stub.subscribe("S"));
        // A well-formed answer with no ReturnCode element counts as failure for subscribe.
        server.body = "<MiTV><SubscribeMessage>Done</SubscribeMessage></MiTV>";
        assertFalse("no return code", stub.subscribe("S"));
    }
}

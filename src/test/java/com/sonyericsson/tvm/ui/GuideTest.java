package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.ui.epg.EpgBox;
import com.sonyericsson.tvm.ui.epg.EpgInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J8: the programme guide for the centre channel's next hour. */
public class GuideTest {
    private static final List<String> NEWS = Arrays.asList("Night Desk", "Morning Brief", "Market Watch",
            "Midday News", "World Report", "Evening News", "In Depth", "Late Edition");

    @Test
    public void guideShowsAtMostTwoProgrammesOfTheNextHour() throws Exception {
        Phone.start();
        Phone.focus();
        Phone.command("Program Guide");
        Phone.remindNextTime();
        Phone.waitForMessage("Failed to get Guide!");
        Phone.command("OK");

        Phone.focusAndRefresh();
        Phone.command("Program Guide");
        Phone.remindNextTime();
        EpgInfo[] programmes = (EpgInfo[]) Phone.get(Phone.waitFor(EpgBox.class), "epgInfos");
        assertTrue(programmes.length >= 1 && programmes.length <= 2);
        for (EpgInfo p : programmes) {
            assertTrue(p.name, NEWS.contains(p.name));
            assertTrue(p.time, p.time.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
            assertEquals(20, p.logoImage.getWidth());
        }
        Phone.command("OK");
        Phone.waitFor(FocusView.class);
        Phone.assertMode(MobileTVMIDlet.FOCUS_MODE);
    }
}

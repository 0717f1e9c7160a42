/*
 * Unit checks of Strings' text helpers: word wrapping of channel text, fixed-width chunking,
 * dotted version comparison and timestamp parsing. Setup only starts the MIDlet, and no test here
 * talks to a server.
 */
package com.sonyericsson.tvm.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.tvm.ui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text and version rules of Strings. */
public class StringsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void splitChannelItemStrBreaksAtSpacesAndMarksCutText() {
        // With width 25, "Select 'Refresh' in " is 20 characters, and adding "'Options'" would
        // pass 25, so the line breaks there. Each line keeps its trailing space, and three lines
        // fit within the limit of four.
        assertArrayEquals(new String[] { "Select 'Refresh' in ", "'Options' to see latest ", "updates." },
                Strings.splitChannelItemStr("Select 'Refresh' in 'Options' to see latest updates.", 25, 4));
        // Only two lines are allowed, so the second line ends in " ..." to mark cut text, and
        // "four five" are dropped.
        assertArrayEquals(new String[] { "one two ", "three ..." },
                Strings.splitChannelItemStr("one two three four five", 7, 2));
        assertArrayEquals(new String[] { "short" }, Strings.splitChannelItemStr("short", 25, 4));
        assertArrayEquals(new String[] { "" }, Strings.splitChannelItemStr("", 25, 4));
    }

    @Test
    public void splitStringCutsFixedWidthChunks() {
        // The last chunk holds the remainder, an exact multiple adds no empty chunk, and an empty
        // string gives no chunks.
        assertArrayEquals(new String[] { "abcd", "efgh", "ij" }, Strings.splitString("abcdefghij", 4));
        assertArrayEquals(new String[] { "abcd", "efgh" }, Strings.splitString("abcdefgh", 4));
        assertEquals(0, Strings.splitString("", 4).length);
    }

    @Test
    public void isNewerVersionComparesEachPartAsANumber() {
        // Each dot-separated part is compared as a number, so 1.2.10 beats 1.2.3, though "10"
        // sorts before "3" as text. The first part that differs decides: 1.2.0 against 1.1.5 is
        // false at the second part.
        assertTrue(Strings.isNewerVersion("1.0.0", "1.1.0"));
        assertTrue(Strings.isNewerVersion("1.2.3", "1.2.10"));
        assertTrue(Strings.isNewerVersion("1.9.9", "2.0.0"));
        assertFalse(Strings.isNewerVersion("1.2.3", "1.2.3"));
        assertFalse(Strings.isNewerVersion("2.0.0", "1.0.0"));
        assertFalse(Strings.isNewerVersion("2.0.0", "1.5.5"));
        assertFalse(Strings.isNewerVersion("1.2.0", "1.1.5"));
    }

    @Test
    public void parseReadsTheGmtAndTheOffsetForms() {
        // All three strings name the same instant: 08:58:55 GMT, 10:58:55 at +02:00 and 03:28:55
        // at -05:30. Text that cannot be read gives 0.
        assertEquals(1270803535000L, Strings.parse("Fri, 09 Apr 2010 08:58:55 GMT"));
        assertEquals(1270803535000L, Strings.parse("2010-04-09T10:58:55+02:00"));
        assertEquals(1270803535000L, Strings.parse("2010-04-09T03:28:55-05:30"));
        assertEquals(0, Strings.parse("yesterday"));
    }
}

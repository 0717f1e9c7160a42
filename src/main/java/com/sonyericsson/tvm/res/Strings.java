/*
 * Holds the application's shared text and display constants and the string helpers that parse
 * them. UI labels are read once from the ConfigurationManager singleton when the class loads, so
 * each is null if its key is missing, and platform values come from System.getProperty. The
 * helpers compare dotted version strings and turn feed dates in a "GMT" or ISO-with-offset form
 * into epoch milliseconds through a Calendar. They also cut text into fixed-size chunks or
 * word-wrapped lines. parse, parseGmt and parseIso rely on the private split, and parseGmt on
 * convertMonth.
 */
package com.sonyericsson.tvm.res;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class Strings {

    // Commonly use strings
    public static final ConfigurationManager CONFIG                    = ConfigurationManager
                                                                               .getInstance();

    /**
     * Uses CONFIG, which is declared above; static fields initialise in textual order, so CONFIG
     * must stay first or these lookups would hit null.
     */
    public static final String DESC_CONNECTION_ERROR     = Strings.CONFIG.getProperty("description.connection.error");
    /**
     * System.getProperty returns null for a property the platform does not define, and these
     * fields then stay null.
     */
    public static final String MODEL_NAME                               = System
                                                                               .getProperty("microedition.platform");
    public static final String JAVA_VERSION                            = System
                                                                               .getProperty("com.sonyericsson.java.platform");
    
    public static final String TITLE_CONNECTION_ERROR     = Strings.CONFIG.getProperty("title.connection.error");
    public static final String DESC_UPGRADE_INFO     = Strings.CONFIG.getProperty("description.upgrade.info");
    public static final String TITLE_UPGRADE_INFO     = Strings.CONFIG.getProperty("title.upgrade.info");
    
    public static final String MOBILETV_BUTTON     = Strings.CONFIG.getProperty("mobiletv.button");
    public static final String MORE_BUTTON     = Strings.CONFIG.getProperty("more.button");

    public static final String DISCLAIM_BUTTON     = Strings.CONFIG.getProperty("disclaim.button");
    public static final String VIEW_BUTTON     = Strings.CONFIG.getProperty("view.button");
    public static final String EXIT_BUTTON     = Strings.CONFIG.getProperty("exit.button");
    /**
     * String concatenation renders any undefined property as the text "null", so this value is
     * never null.
     */
    public static final String UA_STRING               = System
                                                                .getProperty("microedition.platform")
                                                                + " "
                                                                + System
                                                                        .getProperty("microedition.profiles")
                                                                + " "
                                                                + System
                                                                        .getProperty("microedition.configuration")
                                                                + " "
                                                                + System
                                                                        .getProperty("com.sonyericsson.java.platform");
    public static final String UPDATE_BUTTON     = Strings.CONFIG.getProperty("update.button");
    public static final String RETRY_BUTTON     = Strings.CONFIG.getProperty("retry.button");
    public static final String NO_BUTTON     = Strings.CONFIG.getProperty("no.button");
    public static final String YES_BUTTON     = Strings.CONFIG.getProperty("yes.button");
    public static final String BROWSE_BUTTON     = Strings.CONFIG.getProperty("browse.button");

    // Constant
    public static final String ICON                                    = "media:thumbnail";
    public static final String ICON_URL                                = "url";
    public static final String PUB_DATE                                = "pubDate";
    public static final String DESCRIPTION                             = "description";
    public static final String URL                                     = "link";
    public static final String TITLE                                   = "title";
    public static final String UUID                                    = "uuid";
    public static final String CHANNEL                                 = "item";
    public static final String CHANNELS                                 = "channel";
    

    /**
     * The space and '.' characters, written as their character codes.
     */
    private static final char   CHAR_SPACE                             = 32;
    private static final char   DOT                                    = 46;

    /**
     * Fonts are resolved once at class load and shared by every user of these constants.
     */
    public static final Font    NORMAL_TEXT_FONT                       = Font
                                                                               .getFont(
                                                                                       Font.FACE_SYSTEM,
                                                                                       Font.STYLE_PLAIN,
                                                                                       Font.SIZE_MEDIUM);
    public static final Font    TITLE_FONT                             = Font
                                                                               .getFont(
                                                                                       Font.FACE_SYSTEM,
                                                                                       Font.STYLE_BOLD,
                                                                                       Font.SIZE_MEDIUM);

    public static final Font    CONTENT_FONT                             = Font
    .getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    
    
    
    /**
     * Packed 0xRRGGBB colour with a zero top byte.
     */
    public static final int     FONT_COLOR                             = 0x00353B3F;
    
    /**
     * Only static members are used, so no instances are made.
     */
    private Strings() {}

    /**
     * Expects exactly three dot-separated integers, "major.minor.patch". The first part that
     * differs decides, and the next part is checked only when they are equal. Parts compare
     * numerically, so "1.2.3" against "1.2.10" gives true. A missing dot throws
     * StringIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public static boolean isNewerVersion(String current, String online) {
        int indexC = current.indexOf(DOT);
        int currentValue = Integer.valueOf(current.substring(0, indexC));
        int indexO = online.indexOf(DOT);
        int onlineValue = Integer.valueOf(online.substring(0, indexO));
        // Example: "2.0.0" against "1.9.9" decides here on 2 > 1 without reading the other parts.
        if (onlineValue > currentValue) {
            return true;
        } else if (onlineValue < currentValue) {
            return false;
        } else {
            // previousIndex skips the first dot, so the search from it finds the second dot that
            // ends the middle part.
            int previousIndex = indexC + 1;
            indexC = current.indexOf(DOT, previousIndex);
            currentValue = Integer
                    .valueOf(current.substring(previousIndex, indexC));
            previousIndex = indexO + 1;
            indexO = online.indexOf(DOT, previousIndex);
            onlineValue = Integer.valueOf(online.substring(previousIndex,
                    indexO));
            if (onlineValue > currentValue) {
                return true;
            } else if (onlineValue < currentValue) {
                return false;
            } else {
                currentValue = Integer.valueOf(current.substring(indexC + 1,
                        current.length()));
                onlineValue = Integer.valueOf(online.substring(indexO + 1,
                        online.length()));
                if (onlineValue > currentValue) {
                    return true;
                } else {
                    // Equal versions return false; only a strictly higher online version returns
                    // true.
                    return false;
                }
            }
        }
    }

    /**
     * Tries the "GMT" form first, then the ISO form. A pre-epoch result from parseGmt is not
     * positive and also falls through to parseIso. Returns 0 when neither marker is present.
     */
    public static long parse(String date) {
        long value = parseGmt(date);
        if (value > 0) {
            return value;
        } else {
            return parseIso(date);
        }
    }

    public static long parseGmt(String date) {
        // "GMT" must appear after the first character; any other string returns 0 so that parse
        // tries parseIso.
        if (date.indexOf("GMT") <= 0) {
            return 0l;
        }
        // Fri, 09 Apr 2010 08:58:55 GMT
        String[] values = split(date, CHAR_SPACE);
        Calendar calendar = Calendar.getInstance(TimeZone
                .getTimeZone(values[values.length - 1]));
        // getInstance starts from the current time; every field used is set explicitly and
        // milliseconds are cleared, so equal strings give equal results.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DATE, Integer.valueOf(values[1]));
        // An unknown month name falls back to January in convertMonth rather than failing.
        calendar.set(Calendar.MONTH, convertMonth(values[2]));
        calendar.set(Calendar.YEAR, Integer.valueOf(values[3]));
        String[] time = split(values[4], ':');
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(time[1]));
        calendar.set(Calendar.SECOND, Integer.valueOf(time[2]));
        return calendar.getTime().getTime();
    }

    /**
     * Expects "YYYY-MM-DDTHH:MM:SS" followed by a '+' or '-' offset "HH:MM" from UTC. The calendar
     * works in UTC.
     */
    public static long parseIso(String date) {
        // A '-' must appear after the first character, as in the date part; otherwise the result
        // is 0.
        if (date.indexOf("-") <= 0) {
            return 0l;
        }
        // values[0] is the date and values[1] is the time plus offset; a string without 'T' leaves
        // no values[1] and throws ArrayIndexOutOfBoundsException.
        String[] values = split(date, 'T');
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.MILLISECOND, 0);
        String[] dateValues = split(values[0], '-');
        calendar.set(Calendar.DATE, Integer.valueOf(dateValues[2]));
        // Calendar months are zero-based
        calendar.set(Calendar.MONTH, Integer.valueOf(dateValues[1]) - 1);
        calendar.set(Calendar.YEAR, Integer.valueOf(dateValues[0]));
        // UTC offset
        int operationIndex = 0;
        int operation = 1;
        if (values[1].indexOf('+') > 0) {
            operationIndex = values[1].indexOf('+');
        } else if (values[1].indexOf('-') > 0) {
            operationIndex = values[1].indexOf('-');
            operation = -1;
        }

        // Without a '+' or '-' after the first character, operationIndex stays 0, timeStr is empty
        // and Integer.valueOf throws, so an explicit offset is required.
        String timeStr = values[1].substring(0, operationIndex);
        String offsetTimeStr = values[1].substring(operationIndex + 1, values[1]
                .length());
        String[] timeValues = split(timeStr, ':');
        String[] offsetTimeValues = split(offsetTimeStr, ':');
        
        // The offset is subtracted for '+' and added for '-' to give UTC. For example,
        // "2010-04-09T08:58:55+02:00" sets hour 6 and minute 58.
        if(operation>0){
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeValues[0])-Integer.valueOf(offsetTimeValues[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(timeValues[1])-Integer.valueOf(offsetTimeValues[1]));
        }else{
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeValues[0])+Integer.valueOf(offsetTimeValues[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(timeValues[1])+Integer.valueOf(offsetTimeValues[1]));
        }
        // Seconds must be a plain integer; a fractional value such as "55.5" throws
        // NumberFormatException.
        calendar.set(Calendar.SECOND, Integer.valueOf(timeValues[2]));        
        return calendar.getTime().getTime();        
        
    }

    /**
     * Every separator splits and empty tokens are kept, so "a::b" gives "a", "", "b" and "" gives
     * one empty string; the array is never empty.
     */
    private static String[] split(String src, char separator) {
        char[] chars = src.toCharArray();
        // Position of the last separator seen, starting at -1 so the first token begins at index
        // 0.
        int indexSpacePrefix = -1;
        final Vector vector = new Vector();
        for (int i = 0; i < chars.length; i++) {
            if (separator == chars[i]) {
                vector.addElement(String.valueOf(chars, indexSpacePrefix + 1, i
                        - (indexSpacePrefix) - 1));
                indexSpacePrefix = i;
            }
        }
        // Adds the text after the last separator, so a trailing separator produces a trailing
        // empty token.
        vector.addElement(String.valueOf(chars, indexSpacePrefix + 1,
                chars.length - (indexSpacePrefix) - 1));

        final int size = vector.size();
        String[] strs = new String[size];
        for (int i = 0; i < size; i++) {
            strs[i] = (String) vector.elementAt(i);
        }
        return strs;
    }

    private static final String JANUARY   = "Jan";
    private static final String FEBRUARY = "Feb";
    private static final String MARCH     = "Mar";
    private static final String APRIL   = "Apr";
    private static final String MAY          = "May";
    private static final String JUNE        = "Jun";
    private static final String JULY      = "Jul";
    private static final String AUGUST = "Aug";
    private static final String SEPTEMBER = "Sep";
    private static final String OCTOBER   = "Oct";
    private static final String NOVEMBER  = "Nov";
    private static final String DECEMBER  = "Dec";

    /**
     * Matches only exact, case-sensitive three-letter English abbreviations.
     */
    private static int convertMonth(String value) {
        if (JANUARY.equals(value)) {
            return Calendar.JANUARY;
        } else if (FEBRUARY.equals(value)) {
            return Calendar.FEBRUARY;
        } else if (MARCH.equals(value)) {
            return Calendar.MARCH;
        } else if (APRIL.equals(value)) {
            return Calendar.APRIL;
        } else if (MAY.equals(value)) {
            return Calendar.MAY;
        } else if (JUNE.equals(value)) {
            return Calendar.JUNE;
        } else if (JULY.equals(value)) {
            return Calendar.JULY;
        } else if (AUGUST.equals(value)) {
            return Calendar.AUGUST;
        } else if (SEPTEMBER.equals(value)) {
            return Calendar.SEPTEMBER;
        } else if (OCTOBER.equals(value)) {
            return Calendar.OCTOBER;
        } else if (NOVEMBER.equals(value)) {
            return Calendar.NOVEMBER;
        } else if (DECEMBER.equals(value)) {
            return Calendar.DECEMBER;
        } else {
            // Unknown names are printed and mapped to January, so a bad month yields a wrong date
            // rather than an exception.
            System.out.println("not support month.");
            return Calendar.JANUARY;
        }

    }
    
    /**
     * Cuts content into pieces of size characters with a shorter last piece; "abcdefg" with size 3
     * gives "abc", "def", "g". Empty content gives an empty array, and size 0 throws
     * ArithmeticException.
     */
    public static String[] splitString(String content, int size) {
        String[] strList = null;
        int len = 0;
        // Rounds the piece count up when a remainder is left over.
        if (content.length() % size > 0) {
            len = content.length() / size + 1;
        } else {
            len = content.length() / size;
        }
        strList = new String[len];
        for (int i = 0; i < len; i++) {
            if (i == (len - 1)) {
                // Only the last piece runs to the end of the string, which keeps the final
                // substring inside bounds.
                strList[i] = content.substring(size * i,
                        content.length());
            } else {
                strList[i] = content.substring(size * i, (i + 1) * size);
            }
        }
        return strList;
    }
    
    /**
     * Split the string into different lines dynamically.
     * 
     */
    public static String[] splitChannelItemStr(String desc, int size,
            int maxlines) {
        // Sized for the maximum and shrunk later when the text ends early; each line holds up to
        // size + 1 characters.
        String[] strList = new String[maxlines];
        int startIndex = 0;
        int endIndex = 0;
        char[] charArray = desc.toCharArray();
        for (int i = 0; i < maxlines; i++) {
            // Equal only for an empty desc, which gives one empty line.
            if (startIndex <= charArray.length) {
                // The remaining text fits in this line, so it is stored whole. Example: "hello
                // world foo" with size 6 and maxlines 3 gives "hello ", "world ", then "foo" here.
                if ((startIndex + size + 1) >= charArray.length) {
                    strList[i] = String.valueOf(charArray, startIndex,
                            charArray.length - startIndex);

                    // The array is trimmed to the lines actually used; on the last allowed line
                    // the text fit exactly, so no ellipsis is added.
                    if (i != maxlines - 1) {
                        String[] strs = new String[i + 1];
                        System.arraycopy(strList, 0, strs, 0, i + 1);
                        strList = strs;
                        strs = null;
                    }
                    return strList;
                }

                // Because the fit check above failed, endIndex + 1 is still inside the array, so
                // both reads below are in bounds.
                endIndex = startIndex + size;

                // When the character after endIndex is a space, the break is already at a word end
                // and no search is needed.
                if (charArray[endIndex] != CHAR_SPACE
                        && charArray[endIndex + 1] != CHAR_SPACE) {
                    // Searches back for the last space; if none is found after startIndex, the
                    // word is cut at endIndex. In the example above, endIndex 6 ("w") moves back
                    // to the space at 5.
                    for (int j = endIndex; j > startIndex; j--) {
                        if (charArray[j] == CHAR_SPACE) {
                            endIndex = j;
                            break;
                        }
                    }
                }
                // The range includes endIndex, so a line broken at a space keeps that trailing
                // space.
                strList[i] = String.valueOf(charArray, startIndex, endIndex
                        - startIndex + 1);
                // The next line starts right after the break, which can be a leading space when
                // the break fell just before one.
                startIndex = endIndex + 1;
            }
        }
        // Reached only when text is left after maxlines lines.
        strList[maxlines - 1] = strList[maxlines - 1].concat("...");

        return strList;
    }


}

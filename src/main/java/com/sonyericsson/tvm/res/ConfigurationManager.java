/*
 * Loads key=value pairs from the classpath resource CONF_FILE_PATH into a Hashtable and answers
 * lookups from it. The shared INSTANCE is built when the class loads. Its constructor reads the
 * whole resource, decodes it as UTF-8, splits it into lines and keeps each line that holds a '='
 * after its first character. getProperty only reads that table. It returns null when the key is
 * absent or when the resource could not be opened.
 */
package com.sonyericsson.tvm.res;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class ConfigurationManager {

    public static final String     CONF_FILE_PATH = "/conf/application.properties";
    public static final String     ENCODING = "UTF-8";

    /**
     * Created eagerly when the class loads, so the file is read at that moment; each direct use of
     * the public constructor reads the file again into a separate table.
     */
    private static ConfigurationManager INSTANCE = new ConfigurationManager();

    /**
     * Stays null when the resource is missing; getProperty checks for that.
     */
    private Hashtable              table; // key=value

    
    public ConfigurationManager() {
        init();
    }
    
    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    private void init() {
        InputStream is = ConfigurationManager.class.getResourceAsStream(getFileName());
        if (is != null) {
            
            // The table exists only once the stream has opened. If reading then fails, it stays
            // empty rather than null, because parsing starts only after the full read.
            table = new Hashtable();
            try {
                DataInputStream dataStream = new DataInputStream(is);
                // Read to the end: available() may tell less than the file holds.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int n = 0;
                while ((n = dataStream.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
                byte[] data = os.toByteArray();
                dataStream.close();

                Vector vector = new Vector();
                // Decoded in one piece after the full read, so a multi-byte UTF-8 character split
                // across two 512-byte reads is still decoded correctly.
                String text = new String(data, ENCODING);
                StringBuffer line = new StringBuffer();
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    // LF, CR and tab each end a line. A CRLF pair therefore yields an extra empty
                    // line, which the '=' check drops, and a tab inside a value cuts it short.
                    if (ch == 10 || ch == 13 || ch == 9) {
                        vector.addElement(line.toString());
                        line = new StringBuffer();
                        continue;
                    }
                    line.append(ch);
                }
                text = null;
                // Adds the text after the last break, so a file without a trailing newline keeps
                // its last entry.
                vector.addElement(line.toString());
                line =null;
                for (int i = 0; i < vector.size(); i++) {
                    String s = (String) vector.elementAt(i);
                    int index = s.indexOf('=');
                    // index > 0 needs a key of at least one character. Lines without '=', empty
                    // lines and empty keys are skipped. Nothing is trimmed, so spaces
                    // around '=' stay in key and value. A later duplicate key overwrites an
                    // earlier one.
                    if (index > 0) {
                        table.put(s.substring(0, index), s.substring(index + 1));
                    }
                    s = null;
                }
                vector.removeAllElements();
                vector=null;
            } catch (IOException e) {
                // Failures are only printed; callers then see null from getProperty for every key.
                e.printStackTrace();
            }
        }
    }

    public String getProperty(String key) {
        if (table == null) {
            return null;
        }
        return (String) table.get(key);
    }

    private String getFileName() {
        return CONF_FILE_PATH;
    }
}

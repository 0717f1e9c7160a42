/*
 * Fetches an XML list of stream entries for one channel and turns it into VMChannel objects.
 * getVMChannelList stores the url on the base handler and opens the response stream. A SAX parser
 * then drives the nested VMChannelXMLParser, which builds one Hashtable of element texts per
 * channel element. The method copies the return code and message into the base fields and maps
 * each table onto a VMChannel. A caller may inject the parser; one is built only when none was
 * given, and the nested handler is kept and reused, resetting its state at each document start.
 */
package com.sonyericsson.starhub.protocol;

import com.sonyericsson.starhub.protocol.bean.VMChannel;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VMChannelListHandler extends BaseProtocolHandler {

    /**
     * Created on the first call and reused afterwards; startDocument clears its list and return
     * values, so each call sees only its own response.
     */
    private VMChannelXMLParser handler;

    public SAXParser parser;
    
    public VMChannelListHandler() {
        super();
    }

    public VMChannel[] getVMChannelList(String url){
        this.url = url;
        VMChannel[] channels = new VMChannel[0];

        InputStream is = openInputStream();
        // Without a stream the method returns an empty array, never null.
        if (is == null) {
            return channels;
        }
        
        try {
            
            // A caller can assign a shared parser beforehand; only when none was given is one
            // built here.
            if (parser == null) {
                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                parser = saxFactory.newSAXParser();
            }

            if (handler == null) {
                handler = new VMChannelXMLParser();
            }
            parser.parse(is, handler);
            returnMS = handler.returnMs;
            returnCode = handler.returnCode;
            
            Vector vc = handler.getObjs();

            if (vc != null) {
                channels = new VMChannel[vc.size()];
                for (int i = 0; i < vc.size(); i++) {
                    // The keys are the element names recorded by the nested handler, plus the
                    // programId attribute. A lookup finds a value only when the constant matches
                    // the name used in the XML; otherwise that field stays null.
                    Hashtable channelInfo = (Hashtable) vc.elementAt(i);

                    VMChannel channel = new VMChannel();

                    channel.id = (String) channelInfo.get(CHANNEL_ID);
                    channel.programHTTP = (String) channelInfo.get(PROGRAM_HTTP);
                    channel.programId = (String) channelInfo.get(PROGRAM_ID);
                    channel.programRTSP = (String) channelInfo.get(PROGRAM_RTSP);
                    channel.programSDP = (String) channelInfo.get(PROGRAM_SDP);

                    channels[i] = channel;
                }
            }
	} catch (Exception e) {
            // Any exception while parsing or mapping is reported as status 5. The array is
            // returned as it stood at that point, so callers must check statusCode before using
            // it.
            statusCode = 5;
	}
            
	
	return channels;
    }
    
    /**
     * SAX callbacks that collect one Hashtable per channel element and keep only those with a
     * non-blank RTSP value; the return code and message are captured from their own elements
     * wherever they appear.
     */
    private static class VMChannelXMLParser extends DefaultHandler {
        /**
         * These are initial capacities only; the table and the vector grow past them.
         */
        private static final int SIZE_PROPERTIES = 3;
        private static final int SIZE_CHANNELS = 10;

        private Vector objs;
        /**
         * Name of the leaf element whose text is being collected; it is null outside such an
         * element, so whitespace between tags is dropped.
         */
        private String currentTag;
        /** text of the current element so far; the parser may deliver it in several parts */
        private StringBuffer text = new StringBuffer();
        private Hashtable currentObj;
        public String returnMs;
        public String returnCode;
        /**
         * Text may arrive in several chunks, so each chunk stores the whole text gathered so far
         * and the last store holds the full value.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (this.currentTag == null) {
                return;
            }
            this.text.append(ch, start, length);

            if (RETURN_CODE.equals(this.currentTag)) {
                returnCode = this.text.toString();
            } else if (RETURN_MS.equals(this.currentTag)) {
                returnMs = this.text.toString();
            } else if (this.currentObj != null) {
                this.currentObj.put(this.currentTag, this.text.toString());
            }
        }

        public void endDocument() throws SAXException {
            System.out.println("ChannelXMLParser.endDocument()");
        }

        public void endElement(String uri, String localName, String qName)
                        throws SAXException {
            // Clearing the tag here makes any text after a closing tag, such as indentation,
            // ignored.
            this.currentTag = null;

            if (CHANNEL.equals(qName)) {
                String rtsp = (String)currentObj.get(PROGRAM_RTSP);
                // An entry whose RTSP value is missing or blank after trimming is discarded, so
                // every stored entry has one.
                if (null != rtsp && !rtsp.trim().equals("")) {
                    this.objs.addElement(currentObj);
                }
                this.currentObj = null;
            }
        }

        public void startDocument() throws SAXException {
            this.objs = new Vector(SIZE_CHANNELS);
            this.returnCode = this.returnMs = null;
        }

        public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
            if (ROOT.equals(qName)) {
                // root element carries no data
            } else if (CHANNEL.equals(qName)) {
                this.currentObj = new Hashtable(SIZE_PROPERTIES);
            } else if (PROGRAM.equals(qName)) {
                if (this.currentObj != null) {
                    // A missing programId attribute leaves programId unset.
                    String pid = attributes.getValue(PROGRAM_ID);
                    if (pid != null) {
                        this.currentObj.put(PROGRAM_ID, pid);
                    }
                }
            } else {
                // Every other element is treated as a leaf whose text is stored under its own tag
                // name; the buffer is reset so the previous element's text does not carry over.
                this.currentTag = qName;
                this.text.setLength(0);
            }
        }

        /**
         * Null until a document has started; after that it holds only the entries that passed the
         * RTSP filter.
         */
        public Vector getObjs() {
            return this.objs;
        }

}

}

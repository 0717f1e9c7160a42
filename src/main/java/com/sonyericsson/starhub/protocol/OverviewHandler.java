package com.sonyericsson.starhub.protocol;

import com.sonyericsson.starhub.protocol.bean.ViewChannel;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handle the overview xml
 */
public class OverviewHandler extends BaseProtocolHandler {
	/**
	 * SAXParser
	 */
	private SAXParser parser;

	/**
	 * Created on first use and reused across calls. startDocument() resets the channel list for
	 * each parse.
	 */
	private OverviewXMLParser handler;

	/**
	 * retrieve xml data and parser it
	 * 
	 * @param url
	 *                overview xml resource request url
	 * @return ViewChannel[] the parser result
	 */
	public ViewChannel[] getViewChannelList(String url) {
		this.url = url;
		// Empty array, never null, when the fetch or parse fails. Check statusCode and returnCode
		// to tell why.
		ViewChannel[] channels = new ViewChannel[0];

		InputStream is = openInputStream();
		if (is == null) {
			return channels;
		}

		try {
			if (parser == null) {
				parser = newSAXParser();
			}

			if (handler == null) {
				handler = new OverviewXMLParser();
			}

			parser.parse(is, handler);
			returnMS = handler.returnMs;
			returnCode = handler.returnCode;
			Vector vc = handler.getObjs();
			/** handle the information parser from xml file */
			if (vc != null) {
				channels = new ViewChannel[vc.size()];
				for (int i = 0; i < vc.size(); i++) {
					Hashtable channelInfo = (Hashtable) vc.elementAt(i);

					// All fields come from one Channel map. Program children and the programId
					// attribute were stored there too.
					ViewChannel channel = new ViewChannel();
					channel.id = (String) channelInfo.get(CHANNEL_ID);
					channel.programDetailsUrl = (String) channelInfo
							.get(DETAILS_URL);
					channel.programId = (String) channelInfo.get(PROGRAM_ID);
					channel.programLogo = (String) channelInfo
							.get(PROGRAM_LOGO);
					channel.publishedEndTime = (String) channelInfo
							.get(END_TIME);
					channel.publishedStartTime = (String) channelInfo
							.get(START_TIME);
					channel.title = (String) channelInfo.get(TITLE);
					channel.vmChannelUrl = (String) channelInfo
							.get(VMCHANNEL_URL);
					channel.duration = (String) channelInfo.get(DURATION);

					channels[i] = channel;
				}
			}

		} catch (Exception e) {
			statusCode = 5;
		}
		return channels;
	}

	/** inner class for parser the overviews xml */
	private static class OverviewXMLParser extends DefaultHandler {
		/**
		 * Initial capacities only. Both collections grow as needed.
		 */
		private static final int SIZE_CHANNELS = 10;

		private static final int SIZE_PROPERTIES = 9;

		/** channel objects list */
		private Vector objs;

		/** channel object for every channel data save */
		private Hashtable currentObj;

		/** currentTag */
		private String currentTag;

		/** text of the current element so far; the parser may deliver it in several parts */
		private StringBuffer text = new StringBuffer();

		/** returnCode */
		public String returnCode;

		/** returnMessage */
		public String returnMs;

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (currentTag == null) {
				return;
			}
			text.append(ch, start, length);

			if (RETURN_CODE.equals(currentTag)) {
				returnCode = text.toString();
			} else if (RETURN_MS.equals(currentTag)) {
				returnMs = text.toString();
			} else if (currentObj != null) {
				currentObj.put(currentTag, text.toString());
			}
		}

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
		 */
		public void endDocument() throws SAXException {
			System.out.println("ChannelXMLParser.endDocument()");
		}

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
		 * java.lang.String)
		 */
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			currentTag = null;
			if (CHANNEL.equals(qName)) {
				// Every Channel is kept; this list has no filtering.
				objs.addElement(currentObj);
				currentObj = null;
			}
		}

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		public void startDocument() throws SAXException {
			objs = new Vector(SIZE_CHANNELS);
			returnCode = returnMs = null;
		}

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
		 * java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (ROOT.equals(qName)) {
				/** start document */
			} else if (CHANNEL.equals(qName)) {
				/** create new channel object */
				currentObj = new Hashtable(SIZE_PROPERTIES);
			} else if (PROGRAM.equals(qName)) {
				// Program does not open its own map. Its programId attribute, and the text of its
				// child elements, go into the enclosing channel's map. With several programs, the
				// last value of each key wins.
				if (currentObj != null) {
					// Taken from the attribute named "programId", not from element text. A
					// Program without it adds no id.
					String pid = attributes.getValue(PROGRAM_ID);
					if (pid != null) {
						currentObj.put(PROGRAM_ID, pid);
					}
				}

			} else {
				currentTag = qName;
				text.setLength(0);
			}
		}

		/**
		 * channels list which every channel object container is a Hashtable
		 * 
		 * @return
		 */
		public Vector getObjs() {
			return objs;
		}
	}
}

package com.sonyericsson.starhub.protocol;

import com.sonyericsson.starhub.protocol.bean.ChannelInfo;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handle the channel list xml
 */
public class ChannelListHandler extends BaseProtocolHandler {
	/** play list channel name */
	private static final String PLAY_LIST = "Playlist";

	/** logo must start with 'http://' */
	private static final String CHANNEL_LOGO_HEAD = "http://";

	/** SAXParser */
	public SAXParser parser;

	/**
	 * Parser and handler are created on first use and reused on later calls. startDocument()
	 * starts a fresh channel list on each parse.
	 */
	private ChannelXMLParser handler;

	/**
	 * retrieve Channel List data, parse it and return the channels
	 * 
	 * @param url
	 *                the XML request url
	 * @return ChannelInfo[] the parser result
	 */
	public ChannelInfo[] getChannelList(String url) {
		this.url = url;
		// On any failure an empty array is returned, never null. Callers tell failure from an
		// empty list by statusCode and returnCode.
		ChannelInfo[] channels = new ChannelInfo[0];

		InputStream is = openInputStream();
		if (is == null) {
			return channels;
		}

		try {
			if (parser == null) {
				parser = newSAXParser();
			}

			if (handler == null) {
				handler = new ChannelXMLParser();
			}

			// Parse errors, and any error while copying fields, are caught below and reported as
			// status 5.
			parser.parse(is, handler);
			returnMS = handler.returnMs;
			returnCode = handler.returnCode;
			Vector vc = handler.getObjs();
			/** handle the information parser from xml file */
			if (vc != null) {
				channels = new ChannelInfo[vc.size()];
				for (int i = 0; i < vc.size(); i++) {
					Hashtable channelInfo = (Hashtable) vc.elementAt(i);

					ChannelInfo channel = new ChannelInfo();

					/** channel access_allowed field to be a boolean value */
					channel.accessAllowed = ACCESS_ALLOWED_YES.equals(channelInfo
							.get(ACCESS_ALLOWED));

					channel.id = (String) channelInfo.get(CHANNEL_ID);
					channel.logo = (String) channelInfo.get(CHANNEL_LG);
					channel.name = (String) channelInfo.get(CHANNEL_NM);
					channel.position = (String) channelInfo.get(CHANNEL_POS);
					channel.type = (String) channelInfo.get(CHANNEL_TP);
					channels[i] = channel;
				}
			}
		} catch (Exception e) {
			statusCode = 5;
		}
		return channels;
	}

	/** inner class for parser the channels xml */
	private static class ChannelXMLParser extends DefaultHandler {
		/**
		 * Initial capacities only. The Vector and Hashtables grow past them.
		 */
		private static final int SIZE_CHANNELS = 10;

		private static final int SIZE_PROPERTIES = 6;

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
			// Text is only kept while inside a tracked element. Root and Channel start tags never
			// set currentTag.
			if (currentTag == null) {
				return;
			}
			text.append(ch, start, length);

			if (RETURN_CODE.equals(currentTag)) {
				returnCode = text.toString();
			} else if (RETURN_MS.equals(currentTag)) {
				returnMs = text.toString();
			} else if (currentObj != null) {
				// The element name becomes the key, matching the constants read in
				// getChannelList().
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
			// Cleared on every end tag, so whitespace between elements is not stored under the
			// previous tag.
			currentTag = null;
			if (CHANNEL.equals(qName)) {
				String type = (String) currentObj.get(CHANNEL_TP);
				String logo = (String) currentObj.get(CHANNEL_LG);
				if (!PLAY_LIST.equals(type)
						&& (logo != null && logo.startsWith(CHANNEL_LOGO_HEAD))) {
					objs.addElement(currentObj);
				}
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
				/** begin document */
			} else if (CHANNEL.equals(qName)) {
				/** create new channel object */
				currentObj = new Hashtable(SIZE_PROPERTIES);
			} else {
				// ReturnCode and ReturnMessage are recognised at any depth, because only the
				// element name is checked.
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

package com.sonyericsson.starhub.protocol;

import com.sonyericsson.starhub.protocol.bean.SubInfo;
import com.sonyericsson.tvm.log.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handle the sub info xml
 */
public class SubInfoHandler extends BaseProtocolHandler {

	/** SAXParser */
	public SAXParser parser;

	/** terms and Conditions */
	public String termsAndConditions;

	/**
	 * Created on first use and reused. startDocument() resets the PPV list and the values on each
	 * parse.
	 */
	private SubInfoXMLParser handler;

	/**
	 * retrieve Sub Info data, parse it and return the sub infos. you can use
	 * returnCode,returnMS,statusCode to decide if any error when parsering
	 * 
	 * @param url
	 *                subInfo xml request url
	 * @return SubInfo[] the parser result
	 */
	public SubInfo[] getSubInfos(String url) {
		this.url = url;
		// Empty array, never null, when the fetch or parse fails. See statusCode, returnCode and
		// returnMS.
		SubInfo[] subinfos = new SubInfo[0];

		InputStream is = openInputStream();
		if (is == null) {
			return subinfos;
		}

		try {
			if (parser == null) {
				parser = newSAXParser();
			}

			if (handler == null) {
				handler = new SubInfoXMLParser();
			}

			parser.parse(is, handler);
			returnMS = handler.returnMs;
			returnCode = handler.returnCode;
			Log.debug("return code: " + returnCode);
			// Terms and conditions belong to the whole response, not to any PPV entry.
			this.termsAndConditions = handler.conditions;
			Vector vc = handler.getObjs();
			/** handle the information parser from xml file */
			if (vc != null) {
				subinfos = new SubInfo[vc.size()];
				for (int i = 0; i < vc.size(); i++) {
					Hashtable ppvInfo = (Hashtable) vc.elementAt(i);
					SubInfo info = new SubInfo();
					info.currency = (String) ppvInfo.get(CURRENCY);
					info.desc = (String) ppvInfo.get(DESC);
					info.duration = (String) ppvInfo.get(DURATION);
					info.price = (String) ppvInfo.get(PRICE);
					info.subId = (String) ppvInfo.get(SUB_ID);
					info.subName = (String) ppvInfo.get(SUB_NM);

					subinfos[i] = info;
				}
			}
		} catch (Exception e) {
			statusCode = 5;
		}
		return subinfos;
	}

	/** inner class for parser the sub info xml */
	private static class SubInfoXMLParser extends DefaultHandler {
		/**
		 * Initial capacities only. Both collections grow as needed.
		 */
		private static final int SIZE_CHANNELS = 10;

		private static final int SIZE_PROPERTIES = 6;

		/** PPV objects list */
		private Vector objs;

		/** PPV object for every PPV data save */
		private Hashtable currentObj;

		/** currentTag */
		private String currentTag;

		/** text of the current element so far; the parser may deliver it in several parts */
		private StringBuffer text = new StringBuffer();

		/** returnCode */
		public String returnCode;

		/** returnMessage */
		public String returnMs;

		/** terms and Conditions */
		public String conditions;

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
			} else if (CONDITIONS.equals(currentTag)) {
				conditions = text.toString();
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
			// One SubInfo per PPV element, in document order.
			if (PPV.equals(qName)) {
				objs.addElement(currentObj);
				currentObj = null;
			}
		}

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		public void startDocument() throws SAXException {
			objs = new Vector(SIZE_CHANNELS);
			returnCode = returnMs = conditions = null;
		}

		/*
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
		 * java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The root is skipped. PPV opens a new map, and every other element name becomes the
			// key for its text.
			if (ROOT.equals(qName)) {
			} else if (PPV.equals(qName)) {
				currentObj = new Hashtable(SIZE_PROPERTIES);
			} else {
				currentTag = qName;
				text.setLength(0);
			}
		}

		public Vector getObjs() {
			return objs;
		}
	}
}

package com.sonyericsson.starhub.protocol;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads only ReturnCode, ReturnMessage and SubscribeMessage. Text of any other element is ignored.
 */
public class SubscribeHandler extends BaseProtocolHandler {
	
	/** SAXParser */
	public SAXParser parser;
	private SubscribeXMLParser handler;
	
	/**
	 * retrieve Subscribe data, parse it and return the subscribe message
	 * @param url  the request url
	 * @return String the subscribe message, empty if none
	 */
	public String getSubscribeMs(String url){
		this.url = url;
		InputStream is = openInputStream();
		// Stays empty when no body was fetched. After a parse, the handler's value is returned,
		// empty when the response has no subscribe message.
		String subMs = "";
		
		if (is == null) {
			return subMs;
		}
		
		try {
			if (parser == null) {
				parser = newSAXParser();
			}
			
			if (handler==null) {
				handler = new SubscribeXMLParser();
			}
			
			parser.parse(is, handler);
			returnMS = handler.returnMs;
			returnCode = handler.returnCode;
			subMs = handler.subMs;
			
		} catch (Exception e) {
			statusCode = 5;
		}
		
		return subMs;
	}
	
	/** inner class for parser the subscribe xml */
	private static class SubscribeXMLParser extends DefaultHandler {
		/** currentTag */
		private String currentTag;
		/** text of the current element so far; the parser may deliver it in several parts */
		private StringBuffer text = new StringBuffer();
		/** returnCode */
		public String returnCode;
		/** returnMessage */
		public String returnMs;
		/** subscription message*/
		public String subMs;
		
		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentTag == null) {
				return;
			}
			text.append(ch, start, length);
			
			if (RETURN_CODE.equals(currentTag)) {
				returnCode = text.toString();
			} else if (RETURN_MS.equals(currentTag)) {
				returnMs = text.toString();
			} else if (SUB_MS.equals(currentTag)) {
				subMs = text.toString();
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
		 */
		public void endDocument() throws SAXException {
			System.out.println("ChannelXMLParser.endDocument()");
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentTag = null;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		public void startDocument() throws SAXException {
			System.out.print("startDocument..");
			returnCode = returnMs = null;
			subMs = "";
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Root and PPV start tags leave currentTag unset. Only their child elements are read.
			if (ROOT.equals(qName)) {
			} else if (PPV.equals(qName)) {
			} else {
				currentTag = qName;
				text.setLength(0);
			}
		}
	}
}

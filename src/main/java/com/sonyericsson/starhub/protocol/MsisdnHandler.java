package com.sonyericsson.starhub.protocol;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handle the msisdn xml: the number is the text after '=' inside a 'p' element
 */
public class MsisdnHandler extends DefaultHandler {

	/** currentTag */
	private String currentTag;
	/**
	 * Not cleared by startDocument(), so it keeps its value until a p element supplies text or
	 * setNumber() is called.
	 */
	private String number;

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentTag == null) {
			return;
		}
		// Keeps the text after the first '='. For example, "msisdn=12345" gives "12345". With no
		// '=', indexOf gives -1 and substring(0) keeps the whole text.
		number = String.valueOf(ch, start, length);
		int endIndex = number.indexOf('=');
		number = number.substring(endIndex + 1);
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
		// Any end tag stops capture, so text after a child element inside p is not read.
		currentTag = null;
	}

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		System.out.print("startDocument..");
	}

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
	 * java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// qName = "p"
		if ("p".equals(qName)) {
			// Only p elements are tracked. Text anywhere else is ignored.
			currentTag = qName;
		}
	}

	/**
	 * @return Returns the number.
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number
	 *                The number to set.
	 */
	public void setNumber(String number) {
		this.number = number;
	}
}

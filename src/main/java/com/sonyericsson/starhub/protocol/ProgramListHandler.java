package com.sonyericsson.starhub.protocol;

import com.sonyericsson.starhub.protocol.bean.ProgramInfo;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handle the program list xml
 */
public class ProgramListHandler extends BaseProtocolHandler {

	/** SAXParser */
	public SAXParser parser;
	
	private ProgramListXMLParser handler;
	
	/**
	 * retrieve Program List data, parse it and return the programs
	 * you can use returnCode,returnMS,statusCode to decide if any error when parsering
	 * @param url  the request url
	 * @return ProgramInfo[] the parser result
	 */
	public ProgramInfo[] getProgramList(String url){
		this.url = url;
		// Empty array, never null, on failure. The class comment points callers to returnCode,
		// returnMS and statusCode.
		ProgramInfo [] programs = new ProgramInfo[0];
		
		InputStream is = openInputStream();
		if (is == null) {
			return programs;
		}
		
		try {
			if (parser == null) {
				parser = newSAXParser();
			}
			
			if (handler == null) {
				handler = new ProgramListXMLParser();
			}
			
			parser.parse(is, handler);
			returnMS = handler.returnMs;
			returnCode = handler.returnCode;
			Vector vc = handler.getObjs();
			/** handle the information parser from xml file */
			if (vc != null) {
				programs = new ProgramInfo[vc.size()];
				for (int i = 0; i < vc.size(); i++) {
					Hashtable programInfo = (Hashtable) vc.elementAt(i);
					ProgramInfo program = new ProgramInfo();

					program.programDetailsUrl = (String) programInfo.get(DETAILS_URL);
					program.programId = (String) programInfo.get(PROGRAM_ID);
					program.programLogo = (String) programInfo.get(PROGRAM_LOGO);
					program.publishedEndTime = (String) programInfo.get(END_TIME);
					program.publishedStartTime = (String) programInfo.get(START_TIME);
					program.title = (String) programInfo.get(TITLE);
					program.vmChannelUrl = (String) programInfo.get(VMCHANNEL_URL);
					program.duration = (String) programInfo.get(DURATION);

					programs[i] = program;
				}
			}
		} catch (Exception e) {
			statusCode = 5;
		}
		return programs;
	}
	
	/**
	 * inner class for parser the program list xml
	 */
	private static class ProgramListXMLParser extends DefaultHandler {
		
		private static final int SIZE_CHANNELS = 10;
		/**
		 * Initial capacities only. Both collections grow as needed.
		 */
		private static final int SIZE_PROPERTIES = 8;
		
		/** program objects list */
		private Vector objs;
		
		/** program object for every program data save */
		private Hashtable currentObj;
		
		/** currentTag */
		private String currentTag;

		/** text of the current element so far; the parser may deliver it in several parts */
		private StringBuffer text = new StringBuffer();
		
		/** returnCode */
		public String returnCode;
		
		/** returnMessage */
		public String returnMs;
		
		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			// ChannelId text is skipped, so the enclosing channel's id never reaches any program.
			if (currentTag == null || CHANNEL_ID.equals(currentTag)) {
				return;
			}
			text.append(ch, start, length);
			
			if (RETURN_CODE.equals(currentTag)) {
				returnCode = text.toString();
			} else if (RETURN_MS.equals(currentTag)) {
				returnMs = text.toString();
			} else if (currentObj != null) {
				// Text outside a Program element has no map to go into and is dropped.
				currentObj.put(currentTag, text.toString());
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
			// One entry per Program end tag. The result lists programs from all channels in
			// document order.
			if (PROGRAM.equals(qName)) {
				objs.addElement(currentObj);
				currentObj = null;
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		public void startDocument() throws SAXException {
			objs= new Vector(SIZE_CHANNELS);
			returnCode = returnMs = null;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Channel elements only group programs. They do not open a map and do not set
			// currentTag.
			if(ROOT.equals(qName)){
				/** begin document */
			} else if(CHANNEL.equals(qName)){
				/** channel element only wraps the programs */
			} else if(PROGRAM.equals(qName)){
				// Each Program gets its own map. Its id comes from the programId attribute, if any.
				currentObj = new Hashtable(SIZE_PROPERTIES);
				String pid = attributes.getValue(PROGRAM_ID);
				if (pid != null) {
					currentObj.put(PROGRAM_ID, pid);
				}
			} else {
				currentTag = qName;
				text.setLength(0);
			}
		}
		
		public Vector getObjs(){
			return objs;
		}
	}
}

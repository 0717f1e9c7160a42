package com.sonyericsson.starhub.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The base class for protocol data handlers
 */
public class BaseProtocolHandler {
	/**
	 * Header names and fixed values below are sent on every request by init().
	 */
	private static final String UA = "UA";

	private static final String USER_AGENT = "User-Agent";

	private static final String UID = "UID";

	private static final String ACCEPT_LANGUAGE = "Accept-Language";

	private static final String NETWORK = "Network";

	private static final String CONTENT_TYPE = "Content-Type";

	/* xml tags */
	public static final String ROOT = "MiTV";

	public static final String RETURN_CODE = "ReturnCode";

	public static final String RETURN_MS = "ReturnMessage";

	public static final String CHANNEL = "Channel";

	public static final String CHANNEL_ID = "ChannelId";

	public static final String CHANNEL_TP = "ChannelType";

	public static final String CHANNEL_NM = "ChannelName";

	public static final String CHANNEL_POS = "ChannelPosition";

	public static final String CHANNEL_LG = "ChannelLogo";

	public static final String ACCESS_ALLOWED = "AccessAllowed";

	public static final String PROGRAM = "Program";

	public static final String PROGRAM_HTTP = "ProgramHTTP";

	public static final String PROGRAM_ID = "programId";

	public static final String PROGRAM_RTSP = "ProgramRTSP";

	public static final String PROGRAM_SDP = "programSDP";

	/* PPV element */
	public static final String PPV = "PPV";

	public static final String CONDITIONS = "TermsAndConditions";

	public static final String SUB_ID = "SubscriptionId";

	public static final String SUB_NM = "SubscriptionName";

	public static final String PRICE = "Price";

	public static final String CURRENCY = "Currency";

	public static final String DURATION = "Duration";

	public static final String DESC = "ShortDescription";

	public static final String SUB_MS = "SubscribeMessage";

	public static final String VMCHANNEL_URL = "VMChannelListURL";

	public static final String TITLE = "Title";

	public static final String PROGRAM_LOGO = "ProgramLogo";

	public static final String DETAILS_URL = "ProgramDetailsURL";

	public static final String START_TIME = "PublishedStartTime";

	public static final String END_TIME = "PublishedEndTime";

	/* AccessAllowed values */
	public static final String ACCESS_ALLOWED_YES = "yes";

	public static final String ACCESS_ALLOWED_NO = "no";

	/**
	 * Only non-null between init() and the finally block in openInputStream(), which always closes
	 * and clears it.
	 */
	private HttpConnection httpCon;

	/** remote xml file url */
	protected String url;

	/** indicate the connection state after calling the method openInputStream() */
	public int statusCode = 0;

	/**
	 * subscriber number, sent as the UID request header
	 */
	public String mNumber;

	/** return code and message from server */
	public String returnCode;

	public String returnMS;

	private final String userAgent = "Nokia-1";

	/**
	 * create a SAX parser that does not resolve external entities where the
	 * platform supports switching them off
	 * 
	 * @return SAXParser
	 * @throws Exception
	 */
	protected static SAXParser newSAXParser() throws Exception {
		// External general and parameter entities are switched off, so a response cannot make the
		// parser load outside content. A parser that rejects either feature still gets returned,
		// without that setting.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		return factory.newSAXParser();
	}

	/**
	 * get InputStream of the data source and save HttpConnection obj
	 *
	 * @return InputStream
	 */
	protected InputStream openInputStream() {
		// Status codes set here and in init(): 1 url rejected, 2 empty body, 3 I/O failure.
		// Subclasses use 5 for a parse failure. A successful fetch leaves statusCode 0.
		statusCode = 0;
		if (init()) {
			InputStream is = null;
			try {
				is = httpCon.openInputStream();
				// The whole body is buffered in memory, so the connection can be closed in the
				// finally block before the caller parses. The returned stream does not depend on
				// the connection.
				byte[] ch = new byte[512];
				int n = 0;
				ByteArrayOutputStream os = new ByteArrayOutputStream();

				while ((n = is.read(ch)) != -1) {
					os.write(ch, 0, n);
				}
				byte[] bu = os.toByteArray();
				if (bu == null || bu.length <= 0) {
					statusCode = 2;
					return null;
				}
				os.close();
				return new ByteArrayInputStream(bu);
			} catch (IOException e) {
				statusCode = 3;
			} finally {
				// Runs on every path, including the empty-body return and the normal return, so no
				// call leaves a stream or a connection open.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore.
					}
				}
				if (httpCon != null) {
					try {
						httpCon.close();
						httpCon = null;
					} catch (IOException e) {
						// ignore.
					}
				}
			}
		}
		return null;
	}

	/**
	 * check the url; if it is valid, open the connection and set the request
	 * headers, otherwise set the status code
	 * 
	 * @return true if the connection is ready
	 */
	private boolean init() {
		// Only urls starting with "http" get through, which also admits "https". A null url also
		// gives status 1.
		if (url == null || !url.startsWith("http")) {
			statusCode = 1;
			return false;
		}

		try {
			httpCon = (HttpConnection) Connector.open(url);
			httpCon.setRequestMethod(HttpConnection.GET);
			httpCon.setRequestProperty(USER_AGENT, getUA());
			httpCon.setRequestProperty(ACCEPT_LANGUAGE, "en");
			httpCon.setRequestProperty(UA, userAgent);
			httpCon.setRequestProperty(UID, mNumber);
			httpCon.setRequestProperty(NETWORK, "HD");
			httpCon.setRequestProperty(CONTENT_TYPE, "text/xml;charset=UTF-8");

			return true;
		} catch (IOException e) {
			statusCode = 3;
			return false;
		}
	}

	/**
	 * With platform "X" this gives "MiTV/2.00 (MIDP-1.0 MIDP-2.0; N;X;en)". Without the platform
	 * property, it falls back to the same fixed value sent in the UA header.
	 */
	private String getUA() {
		StringBuffer sbu = new StringBuffer();
		sbu.append("MiTV/2.00 (MIDP-1.0 MIDP-2.0; N;");
		String str = System.getProperty("microedition.platform");
		if (str == null) {
			return userAgent;
		}
		sbu.append(str).append(";en)");
		return sbu.toString();
	}
}

/*
 * Backs the MiTVStub operations with HTTP requests to the TV service. Each public operation first
 * calls init, which looks up the subscriber number once from a fixed URL. It then builds a request
 * URL on the configurable server base and gives a fresh protocol handler the shared SAX parser and
 * number. Results are checked in two steps: a non-zero handler statusCode throws MiTvException
 * with that code; then the server's return code and message are copied into the public fields, and
 * any code other than blank, "0" or "100" throws as well. getInstance hands out one shared
 * instance, so all callers share the server, parser and number.
 */
package com.sonyericsson.tvm.mitv;

import com.sonyericsson.starhub.protocol.ChannelListHandler;
import com.sonyericsson.starhub.protocol.MsisdnHandler;
import com.sonyericsson.starhub.protocol.ProgramListHandler;
import com.sonyericsson.starhub.protocol.SubInfoHandler;
import com.sonyericsson.starhub.protocol.SubscribeHandler;
import com.sonyericsson.starhub.protocol.VMChannelListHandler;
import com.sonyericsson.starhub.protocol.bean.ChannelInfo;
import com.sonyericsson.starhub.protocol.bean.ProgramInfo;
import com.sonyericsson.starhub.protocol.bean.SubInfo;
import com.sonyericsson.starhub.protocol.bean.VMChannel;
import com.sonyericsson.tvm.log.Log;
import com.sonyericsson.tvm.mitv.exception.MiTvException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MiTVStubImpl implements MiTVStub {
    
    private static final String ERROR_200_INFO = "Problem with billing system";
    private static final String ERROR_201_INFO = "Sorry, we could not subscribe you to this service.Please try again.";
    private static final String ERROR_202_INFO = "Sorry, a problem occurs during unsubscribe.";
    private static final String ERROR_206_INFO = "Unknown program (in programDetails request) (NO_CONTENT)";
    private static final String ERROR_300_INFO = "Sorry, the service is currently not available.Please try again later";
    private static final String ERROR_301_INFO = "Sorry, we are not able to get program information at this time.Please try again later (DATABASE_PB).";
    private static final String ERROR_303_INFO = "Authentication error.";
    
    /**
     * Prefix of the exception message when a handler reports a non-zero statusCode; status 5, for
     * example, yields this prefix followed by 5.
     */
    private static final String APIERRORCODE = "exceptiion code:";

    private static final String ERROR_200 = "200";
    private static final String ERROR_201 = "201";
    private static final String ERROR_202 = "202";
    private static final String ERROR_206 = "206";
    private static final String ERROR_300 = "300";
    private static final String ERROR_301 = "301";
    private static final String ERROR_303 = "303";
    private static final String NORMAL_CODE = "0";
    private static final String ERROR_100 = "100";
    
    /**
     * Each request path is appended directly to this base, so a replacement passed to getInstance
     * needs a trailing slash for the paths to join correctly.
     */
    private String server = "http://203.0.113.1/MiTV/";
    /**
     * Subscriber number from the lookup; it stays null until init succeeds and is passed to every
     * protocol handler.
     */
    private String mNumber;
    /**
     * One parser is handed to every handler this class creates, rather than one per request.
     */
    private SAXParser parser;
    private static final MiTVStubImpl instance = new MiTVStubImpl();
    private static final String DEST_SMS = "sms://1234";
    private static final String SMS_CONTENT = "livetv";
    private static final String MSISDN_URL = "http://203.0.113.2/se/getmsisdn.php";
    /**
     * Code and message of the latest response that passed the statusCode check; a call that fails
     * on statusCode leaves them unchanged.
     */
    public String returnMs;
    public String returnCode;

    /**
     * Parser construction errors are ignored here because init builds a parser whenever the field
     * is still null.
     */
    private MiTVStubImpl() {
        // on failure the parser is created later in init()
        try {
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            this.parser = saxFactory.newSAXParser();
        } catch (ParserConfigurationException e) {

        } catch (SAXException e) {

        } catch (FactoryConfigurationError e) {

        }
    }

    /**
     * A non-blank server replaces the base URL for every holder of the shared instance; null or
     * blank keeps the current one.
     */
    public static MiTVStubImpl getInstance(String server) {
        if(server != null && server.trim().length() > 0) {
            MiTVStubImpl.instance.server = server;
        }
        
        return instance;
    }

    public ChannelInfo[] getAllChannels() throws MiTvException {
            
            init();
            
            String url = new StringBuffer(server).append("channelList.do")
                .toString();
    
            ChannelListHandler handler = new ChannelListHandler();
            handler.mNumber = this.mNumber;
            handler.parser = this.parser;
            ChannelInfo[] list = handler.getChannelList(url);
            // statusCode is checked before the return fields are copied, so after this exception
            // returnMs and returnCode still hold the previous call's values.
            if(handler.statusCode != 0){
                throw new MiTvException(new StringBuffer(APIERRORCODE).append(handler.statusCode).toString());
            }
            returnMs = handler.returnMS;
            returnCode = handler.returnCode;
            String errorInfo = getErrorInfo(this.returnCode);
            if(errorInfo != null) {
                throw new MiTvException(errorInfo);
            }
            
            return list;
    	}

    /**
     * accessAllowed true sends accessCheck=no and false sends yes; for channel 12 and true the
     * path is VMChannelList.do?channelId=12&accessCheck=no.
     */
    public String getChannelUrl(String channelId, boolean accessAllowed) throws MiTvException {

            init();
        
            String url = new StringBuffer(server).append(
                    "VMChannelList.do?channelId=").append(channelId).append(
		    "&accessCheck=").toString();
    		if (accessAllowed) {
                url = new StringBuffer(url).append("no").toString();
    		} else {
    			url = new StringBuffer(url).append("yes").toString();
    		}
    		VMChannelListHandler handler = new VMChannelListHandler();
            handler.mNumber = this.mNumber;
    		handler.parser = this.parser;
    		VMChannel[] vList = handler.getVMChannelList(url);
    		
            if(handler.statusCode != 0){
                throw new MiTvException(new StringBuffer(APIERRORCODE).append(handler.statusCode).toString());
            }
    		returnMs = handler.returnMS;
    		returnCode = handler.returnCode;
    		String errorInfo = getErrorInfo(this.returnCode);
    		if(errorInfo != null) {
    		    throw new MiTvException(errorInfo);
    		}
    		// The handler keeps only entries with a non-blank RTSP value, so the first entry
    		// always has one; an empty list yields null.
    		if (vList.length > 0) {
    			return vList[0].programRTSP;
    		}
    		return null;
    	}

    /**
     * Requests the guide for the window from the current time to one hour later.
     */
    public ProgramInfo[] getGuide(String channelId) throws MiTvException {

            init();
        
            String url = new StringBuffer(server).append(
                    "overview.do?startDateTime=").toString();
    		Calendar c = Calendar.getInstance();
    		// getStartTime must run before getEndTime, because getEndTime moves the calendar
    		// forward an hour; the appends run left to right, so the start time uses the unchanged
    		// calendar.
    		url = new StringBuffer(url).append(getStartTime(c)).append(
		    "&endDateTime=").append(getEndTime(c)).append("&channelId=").append(
		    channelId).toString();
    		ProgramListHandler handler = new ProgramListHandler();
            handler.mNumber = this.mNumber;
    		handler.parser = this.parser;
    		ProgramInfo[] list = handler.getProgramList(url);
    		
            if(handler.statusCode != 0){
                throw new MiTvException(new StringBuffer(APIERRORCODE).append(handler.statusCode).toString());
            }
    		returnMs = handler.returnMS;
    		returnCode = handler.returnCode;
    		String errorInfo = getErrorInfo(this.returnCode);
    		if(errorInfo != null) {
    		    throw new MiTvException(errorInfo);
    		}
    		return list;
    	}

    public SubInfo getSubscribeInfo(String channelId) throws MiTvException {
                
            init();
        
            String url = new StringBuffer(server).append(
            "subscriptionInfo.do?channelId=").append(channelId).toString();
            // The URL shows up only if the log form exists.
            Log.info(url);
    		SubInfoHandler handler = new SubInfoHandler();
            handler.mNumber = this.mNumber;
    		handler.parser = this.parser;
    		SubInfo[] subInfos = handler.getSubInfos(url);
    		if(handler.statusCode != 0){
                throw new MiTvException(new StringBuffer(APIERRORCODE).append(handler.statusCode).toString());
            }
            returnMs = handler.returnMS;
            returnCode = handler.returnCode;
            String errorInfo = getErrorInfo(this.returnCode);
            if(errorInfo != null) {
                throw new MiTvException(errorInfo);
            }
            
            // With no entries, a blank SubInfo is returned instead of null. In both cases
            // condition is overwritten with the handler's terms text, which may be null.
            SubInfo info = new SubInfo();
            if(subInfos.length > 0){
                info = subInfos[0];
            }
            info.condition = handler.termsAndConditions;
    		return info;
    	}

    public boolean subscribe(String subId) throws MiTvException {

            init();
        
            String url = new StringBuffer(server).append("subscribe.do?subscriptionId=")
                    .append(subId).toString();
    		SubscribeHandler handler = new SubscribeHandler();
            handler.mNumber = this.mNumber;
    		handler.parser = this.parser;
    		handler.getSubscribeMs(url);
    		
            if(handler.statusCode != 0){
                throw new MiTvException(new StringBuffer(APIERRORCODE).append(handler.statusCode).toString());
            }
            returnMs = handler.returnMS;
            returnCode = handler.returnCode;
            String errorInfo = getErrorInfo(this.returnCode);
            if(errorInfo != null) {
                throw new MiTvException(errorInfo);
            }
            
            // Only "0" means subscribed. "100" and a missing code pass the error check but still
            // return false.
            if (returnCode != null && NORMAL_CODE.equals(returnCode.trim())) {
                return true;
            }
    		
    		return false;
    	}
    
    /**
     * The message is the code followed by the returnMs field, not by anything passed in. Code 300
     * with message "busy" gives "300busy", and a null returnMs appends the text null. Null, blank,
     * "0" and "100", compared after trimming, return null, meaning no error.
     */
    private String getErrorInfo(final String errorCode) {
        String info = null;
        if(errorCode != null 
                && !errorCode.trim().equals("")
                && !ERROR_100.equals(errorCode.trim())
                && !NORMAL_CODE.equals(errorCode.trim())) {
            info = new StringBuffer(errorCode).append(returnMs).toString();
        }
        
        return info;
    }

    /**
     * Sends the fixed text to the fixed SMS destination. Only an IOException makes it return false
     * after logging. The connection, once opened, is closed in every case.
     */
    public boolean sendMessage() {
        
        MessageConnection mcconn = null;
        TextMessage tm = null;

        try {
            mcconn = (MessageConnection) Connector.open(DEST_SMS);
            tm = (TextMessage) mcconn.newMessage(MessageConnection.TEXT_MESSAGE);
            tm.setAddress(DEST_SMS);
            tm.setPayloadText(SMS_CONTENT);
            mcconn.send(tm);
        } catch (IOException exc) {
            Log.error(exc.toString());
            return false;
        } finally{
            if(mcconn != null){
                try {
                    mcconn.close();
                } catch (IOException ignore) {
                }
            }
        }
        return true;
    }

    /**
     * Formats the time as year-month-dayThour:minute:second, padding every field except the year
     * to two digits. Month index 2 becomes "03" because Calendar months start at 0, and hour 9,
     * minute 5, second 7 become "09:05:07".
     */
    private static String getStartTime(Calendar c) {
        StringBuffer bu = new StringBuffer();
        bu.append(c.get(Calendar.YEAR)).append("-");
        int month = c.get(Calendar.MONTH) + 1;
		if (month < 10) {
		    bu.append("0").append(month).append("-");
		} else {
		    bu.append(month).append("-");
		}
        int day = c.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
		    bu.append("0").append(day).append("T");
		} else {
		    bu.append(day).append("T");
		}

	    int hour = c.get(Calendar.HOUR_OF_DAY);

		if (hour < 10) {
			bu.append("0").append(hour).append(":");
		} else {
		    bu.append(hour).append(":");
		}
        int minute = c.get(Calendar.MINUTE);
		if (minute < 10) {
			bu.append("0").append(minute).append(":");
		} else {
		    bu.append(minute).append(":");
		}
        int second = c.get(Calendar.SECOND);
		if (second < 10) {
		    bu.append("0").append(second);
		} else {
		    bu.append(second);
		}
		return bu.toString();
	}
	/**
	 * This changes the caller's calendar as well as formatting it. Calendar is lenient by default,
	 * so hour 23 plus one rolls over to 00 of the next day, carrying into month and year when
	 * needed.
	 */
	private String getEndTime(Calendar c) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
		c.set(Calendar.HOUR_OF_DAY, hour + 1);

        return getStartTime(c);
	}
	
	/**
	 * The lookup runs only while mNumber is null, so a failed or empty lookup is retried on the
	 * next call. Every exception is printed and swallowed, which leaves mNumber null for the
	 * handlers.
	 */
	private void init() {
	    if (this.mNumber != null) {
	        return;
	    }
        MsisdnHandler handler = new MsisdnHandler();
        try {
            // The constructor may have failed to build a parser, so one is created here on demand.
            if (this.parser == null) {
                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                this.parser = saxFactory.newSAXParser();
            }
            InputStream is = this.openMsisdnResponse();
            if (is != null) {
                this.parser.parse(is, handler);
            
                this.mNumber = handler.getNumber();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	}
	
    /**
     * Reads the whole lookup response into memory so the finally block can close the stream and
     * connection before parsing. It returns null on an IOException and also when the length is
     * zero or unknown, because HttpConnection.getLength reports -1 when no length is sent.
     */
    private InputStream openMsisdnResponse() {
        HttpConnection httpConn = null;
        InputStream inputStream = null;
            try {
                httpConn = (HttpConnection)Connector.open(MSISDN_URL);
                
                inputStream = httpConn.openInputStream();
                long length = httpConn.getLength();
                ByteArrayInputStream bai;
                if (length > 0) {
                    byte[] data = new byte[512];
                    int len = 0;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                    // Copies in 512-byte chunks until the end of the stream; the declared length
                    // only decides whether to read, not how much.
                    while (-1 != (len = inputStream.read(data, 0, data.length))) {
                        os.write(data, 0, len);
                    }
                    data = null;
                    bai = new ByteArrayInputStream(os.toByteArray());
                    
                    os.close();
                    
                    return bai;            
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {
                    }
                }
                if (httpConn != null) {
                    try {
                        httpConn.close();
                    } catch (IOException ignore) {
                    }
                }

            }
        return null;
    }
}

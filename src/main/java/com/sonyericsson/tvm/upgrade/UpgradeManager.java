/*
 * Builds a version-check address from the model name, the Java platform version and the
 * application version, then requests it up to five times until the server answers with a 302
 * redirect whose Location header names the new JAD. checkUpgrade stores that location through
 * RecordManager, and upgrade later reads it back, repeats the redirect check, derives the JAR
 * address and passes both to the ApplicationManager to install. versionUrl is static, so a
 * constructor must run before either method, and the most recently constructed instance sets it
 * for all of them.
 */
package com.sonyericsson.tvm.upgrade;

import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.tvm.log.Log;
import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class UpgradeManager {
	private static final int MAX_CONNECTION = 5;
	private static final String JAR_EXTENSION = "jar";
	private static final int REDIRECT_CODE = 302;
	private static String versionUrl;
    public UpgradeManager(String url, String version) {
    	versionUrl = createUrl(url, version);
    }
    private String createUrl(String url, String version) {
    	StringBuffer buf = new StringBuffer();
		buf.append(url).append("?model=");
		String modelName = null;
    	// Only the part before the first '/' is kept, so a model name "A/B" is sent as "A".
    	if(Strings.MODEL_NAME.indexOf('/') != -1) {
    		modelName = Strings.MODEL_NAME.substring(0, Strings.MODEL_NAME.indexOf('/'));
    	} else {
    		modelName = Strings.MODEL_NAME;
    	}
		buf.append(modelName);
		buf.append("&plt=").append(Strings.JAVA_VERSION);
		buf.append("&ver=").append(version);
		String newUrl = buf.toString();
		Log.debug(newUrl);
		return newUrl;
    }
    
    private String getUpgradeUrl() {
    	String upgradeUrl = null;
    	HttpConnection con = null;
    	try {    	
    		Log.debug(versionUrl);
	    	int retCode = 0;
	    	int i = 0;
	    	// Retry until the server answers with a redirect to the new JAD
			while (retCode != REDIRECT_CODE && i < MAX_CONNECTION) {				
				// The previous attempt's connection is closed before the next one opens.
				if (con != null) con.close();
				con = (HttpConnection) Connector.open(versionUrl);
				retCode = con.getResponseCode();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {					
				}
				i++;
			}
	    	
		    Log.debug(String.valueOf(retCode));
		    
		    if (retCode == REDIRECT_CODE) {
		        	// The result stays null if no redirect arrived within five attempts or an
		        	// IOException occurred.
		        	upgradeUrl = con.getHeaderField("Location");			        
		        	Log.debug(new StringBuffer("actual url").append(
		        			upgradeUrl).toString());
		    }		    
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (con != null)
				try { con.close(); } catch (IOException e) {}
    	}
    	return upgradeUrl;
    }
    
    public void checkUpgrade() {
    	String upgradeUrl = getUpgradeUrl();
    	Log.debug(new StringBuffer().append("check upgrade").append(upgradeUrl).toString());
    	if (upgradeUrl != null) {
    		RecordManager.setUpgradeUrl(upgradeUrl);	        
	    }
    }
    
    public void upgrade(ProgressMsgDlg msgBox) throws InterruptedException {
    	// Progress advances through 1, 3, 7 and 10 as the stored URL is read, the server is
    	// rechecked, the JAR address is built and installation starts.
    	setProgress(msgBox, 1);
    	Thread.sleep(100);
    	String upgradeUrl = RecordManager.getUpgradeUrl();
        Log.debug(upgradeUrl);
    	if (upgradeUrl == null) return;
        setProgress(msgBox, 3);
    	int retCode = 0;
    	int i = 0;
		HttpConnection con = null;
		try {
			while (retCode != REDIRECT_CODE && i < MAX_CONNECTION) {
				if (con != null) con.close();
				// This rechecks the version address, not the stored one, so installation goes
				// ahead only if the server still redirects.
				con = (HttpConnection) Connector.open(versionUrl);
				retCode = con.getResponseCode();
				Thread.sleep(100);
				i++;
			}
			if (retCode != REDIRECT_CODE) return;
			setProgress(msgBox, 7);
			Thread.sleep(100);
			ApplicationManager appManager = ApplicationManager.getApplicationManager();
			// Everything before the first "jad" plus "jar", so "h/app.jad" becomes "h/app.jar".
			String jarUrl = upgradeUrl.substring(0, upgradeUrl	.indexOf("jad"))
					.concat(JAR_EXTENSION);
			Log.debug(jarUrl);
			Thread.sleep(200);
			setProgress(msgBox, 10);
			appManager.installApplication(upgradeUrl, jarUrl, false);
			// The stored URL is removed only after installApplication returns without an
			// IOException.
			RecordManager.deleteUpgradeUrl();									
		} catch (IOException e) {
			Log.error(e.toString());
		} finally {
			if (con != null)
				try { con.close(); } catch (IOException e) {}
		}
    }
    
    private void setProgress(ProgressMsgDlg msgBox, int progress) {
    	// A null dialog lets the upgrade run without a progress display.
    	if (msgBox != null)
    		msgBox.setProgress(progress);
    }
}

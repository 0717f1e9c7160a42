/*
 * Stand-in for the phone's application installer (a part of the host, served by no registry):
 * it prints the install request.
 */
package com.sonyericsson.ams;

public class ApplicationManager {

    private static final ApplicationManager instance = new ApplicationManager();

    public static ApplicationManager getApplicationManager() {
        return instance;
    }

    public void installApplication(String jadUrl, String jarUrl, boolean silent) {
        System.out.println("ApplicationManager: install " + jadUrl + " " + jarUrl);
    }
}

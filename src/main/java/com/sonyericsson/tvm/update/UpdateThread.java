/*
 * Runs a channel refresh on a background thread and then shows the result. run gives the midlet to
 * the shared UpdateManager, calls update, and builds a success or failure MessageDialog unless the
 * manager's cancel flag is set. The finally block then shows the result dialog if one was built,
 * or else the midlet's default screen when the refresh was not cancelled.
 */
package com.sonyericsson.tvm.update;

import com.sonyericsson.tvm.ui.IBaseMIDlet;
import com.sonyericsson.tvm.ui.textbox.MessageDialog;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;

public class UpdateThread extends Thread {

    private String url;

    private ProgressMsgDlg progress;

    private IBaseMIDlet midlet;

    private MessageDialog resultView;

    public UpdateThread(String url, ProgressMsgDlg progress, IBaseMIDlet midlet) {
        this.progress = progress;
        this.midlet = midlet;
        this.url = url;
    }

    public void run() {
        UpdateManager manager = UpdateManager.getInstance();
        manager.setMidlet(midlet);
        try {
            manager.update(url, progress);
            Thread.sleep(500);
            if (!manager.cancel) {
                resultView = new MessageDialog("Refresh successful.", midlet, 5);
                    resultView.setShowListener(midlet);
                // Calls progress directly, so a non-null dialog is needed here even though
                // UpdateManager accepts null.
                progress.setProgress(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            resultView = null;
        } catch (Exception e) {
            // An UpdateFailedException or any other failure is reported as a failed refresh.
            if (!manager.cancel) {
                    resultView = new MessageDialog("Failed to refresh.", midlet, 0);
                    resultView.setShowListener(midlet);
            } else {
                resultView = null;
            }
        }finally {
            // A cancelled refresh with no dialog shows nothing at all.
            if (resultView == null) {
                if (!manager.cancel) {
                       midlet.show();
                }
            } else {
                midlet.show(resultView);
            }
        }
    }
}

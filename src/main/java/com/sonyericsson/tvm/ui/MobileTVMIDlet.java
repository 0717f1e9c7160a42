/*
 * Runs a home-screen TV application whose single channel view moves between three modes held in
 * mode: unfocused (standby, with a timer task rotating the view), focused (commands active, with
 * an auto lost-focus timer) and hidden (no current displayable). startApp builds the shared
 * pending dialog and stub, then either offers an upgrade or enters unfocus mode. View commands
 * open a reminder box with a callback that plays a channel, refreshes through an update thread, or
 * fetches the guide. Play and guide work runs on new threads behind the pending dialog, whose
 * isCancel flag each step polls so a user cancel suppresses later screens and error messages.
 */
package com.sonyericsson.tvm.ui;

import com.sonyericsson.homescreen.Homescreen;
import com.sonyericsson.homescreen.HomescreenMIDlet;
import com.sonyericsson.homescreen.KeyListener;
import com.sonyericsson.starhub.protocol.bean.ProgramInfo;
import com.sonyericsson.starhub.protocol.bean.SubInfo;
import com.sonyericsson.tvm.log.Log;
import com.sonyericsson.tvm.mitv.MiTVStubImpl;
import com.sonyericsson.tvm.mitv.exception.MiTvException;
import com.sonyericsson.tvm.player.IPlayer;
import com.sonyericsson.tvm.player.impl.SEPlayer;
import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.rms.RecordManager;
import com.sonyericsson.tvm.ui.epg.EpgBox;
import com.sonyericsson.tvm.ui.epg.EpgInfo;
import com.sonyericsson.tvm.ui.item.ChannelHost;
import com.sonyericsson.tvm.ui.textbox.AbstractDialog;
import com.sonyericsson.tvm.ui.textbox.MessageDialog;
import com.sonyericsson.tvm.ui.textbox.PendingDialog;
import com.sonyericsson.tvm.ui.textbox.ProgressMsgDlg;
import com.sonyericsson.tvm.ui.textbox.ReminderBox;
import com.sonyericsson.tvm.ui.textbox.ReminderCallback;
import com.sonyericsson.tvm.ui.textbox.SelectionDialog;
import com.sonyericsson.tvm.ui.textbox.SubscribeInfoDialog;
import com.sonyericsson.tvm.update.UpdateManager;
import com.sonyericsson.tvm.update.UpdateThread;
import com.sonyericsson.tvm.upgrade.UpgradeManager;

import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobileTVMIDlet extends HomescreenMIDlet implements  IBaseMIDlet,KeyListener,CommandListener{
	
	
	
	/**
	 * Shows the pending dialog on the UI side, then resolves and plays channel 0 of the host on a
	 * separate thread so blocking stub calls do not hold the display.
	 */
	private class PlayInvocation implements ReminderCallback,Runnable{
		public void call() {
			pending.reset();
			display.setCurrent(pending);
			new Thread(this).start();
		}

		public void run() {
			try {
				final String id=host.getChannel(0).title;
				final boolean accessAllowed=host.getChannel(0).accessAllowed;
				// isCancel is checked after each blocking call because the user may cancel the
				// pending dialog meanwhile; its handler has already shown the view, so the thread
				// just returns.
				String url=stub.getChannelUrl(id, accessAllowed);
				if(pending.isCancel){
					return;
				}
				Log.debug("show url: "+url);
				// A null URL leads to a subscription lookup instead of an error.
				if(url==null){
					final SubInfo info=stub.getSubscribeInfo(id);
					if(pending.isCancel){
						return;
					}
					// No subscription id means no purchase is needed, so the host channel's
					// accessAllowed is set to true and later plays ask for the URL with true
					// directly.
					if(info.subId==null){
						host.getChannel(0).accessAllowed=true;
						url=stub.getChannelUrl(id, true);
						play(url);
					}else{
						SubscribeInfoDialog	subinfoDialog=new SubscribeInfoDialog();
						subinfoDialog.setInfo(info);
						subinfoDialog.addCommand(okCmd);
						subinfoDialog.addCommand(cancelCmd);
						display.setCurrent(subinfoDialog);
						// Runs later on the UI event path: OK subscribes and, on success, fetches
						// the URL again using the accessAllowed value captured at the start of
						// run; Cancel returns to the view.
						subinfoDialog.setCommandListener(new CommandListener(){
							public void commandAction(Command c, Displayable d) {
								if(c.equals(okCmd)){
									boolean result=false;
									try {
										result=stub.subscribe(info.subId);
									} catch (MiTvException e) {
										Log.error(e.toString());
										if(!pending.isCancel){
											showFailedMessage("Failed to subscribe.");
										}
										return;
									}
									if(result){
										try {
											play(stub.getChannelUrl(id, accessAllowed));
										} catch (Exception e) {
											Log.error(e.toString());
											if(!pending.isCancel){
												showFailedMessage("Failed to play.");
											}
										}
									}else{
										if(!pending.isCancel){
											showFailedMessage("Failed to subscribe.");
										}
									}
								}else if(c.equals(cancelCmd)){
									display.setCurrent(view);
								}
							}
						});
					}
				}else{
					Log.debug("show playing");
					play(url);
				}
				} catch (MiTvException e1) {
					Log.error(e1.toString());
					if(!pending.isCancel){
						showFailedMessage("Failed to connect.");
					}
				}catch (Exception e) {
					Log.error(e.toString());
					if(!pending.isCancel){
						showFailedMessage("Failed to play.");
					}
				}
		}
		
		/**
		 * Switches to the view first; http URLs are handed to the platform through
		 * platformRequest, any other URL is played by the player, which is created on first use.
		 */
		private void play(String url) throws ConnectionNotFoundException, Exception{
			display.setCurrent(view);
			if(url.startsWith("http://")){
				MobileTVMIDlet.this.platformRequest(url);
			}else{
				if(player==null){
					createPlayer();
				}
				player.play(url);
			}
		}
	}
	/**
	 * Starts an upgrade check in the background, reuses one progress dialog (reset to 0 on later
	 * runs) and launches a fresh UpdateThread that reports into it.
	 */
	private class UpdateInvocation implements ReminderCallback{
		public void call() {
			checkUpgradeVersion();
			if(progressView==null){
				progressView = new ProgressMsgDlg(10);
				progressView.setShowListener(MobileTVMIDlet.this);
			}else{					
				progressView.setProgress(0);
			}
			display.setCurrent(progressView);
			updateThread=createUpdateThread(progressView);
			// The cancel command and destroyApp set this shared flag to true, so it is cleared
			// before each new thread starts.
			UpdateManager.getInstance().cancel=false;
			updateThread.start();					
			progressView.setCommandListener(MobileTVMIDlet.this);
			if(cancelProgressAction==null){
				cancelProgressAction=new Command("Cancel",Command.CANCEL,0);
			}
			progressView.addCommand(cancelProgressAction);
		}
	}
	/**
	 * Fetches the guide for channel 0 in the background and shows at most MAX_PROGRAM entries: 5
	 * programs give 2 entries, 1 gives 1, and 0 gives the failure message.
	 */
	private final class GuideInvocation implements ReminderCallback,Runnable{
		private static final int MAX_PROGRAM = 2;

		public void call() {
			pending.reset();
			display.setCurrent(pending);
			new Thread(this).start();
		}

		public void run() {
			try {
				String id=host.getChannel(0).title;
				ProgramInfo[] infoes=stub.getGuide(id);
				if(pending.isCancel){
					return;
				}
				int length;
				if(infoes.length>0){
					length=infoes.length>MAX_PROGRAM?MAX_PROGRAM:infoes.length;
					EpgInfo[] programs=new EpgInfo[length];
					for(int i=0;i<programs.length;i++){
						programs[i]=new EpgInfo(infoes[i]);
					}
					EpgBox guideDialog = new EpgBox();
					guideDialog.setEpgInfos(programs);
					guideDialog.addCommand(okCmd);
					guideDialog.setCommandListener(MobileTVMIDlet.this);
					guideDialog.setShowListener(MobileTVMIDlet.this);
					// Checked again because the user may cancel while the dialog is being built.
					if(pending.isCancel){
						return;
					}
					show(guideDialog);
				}else{
					if(!pending.isCancel){
						showFailedMessage("Failed to get Guide!");
					}
				}
			} catch (Exception e) {
				Log.error(e.toString());
				if(!pending.isCancel){
					showFailedMessage("Failed to get Guide!");
				}
			}
		}
	}
	/**
	 * Choice 0 starts an upgrade on a thread showing a progress dialog and returns to unfocus mode
	 * when upgrade returns or is interrupted; choice 1 returns to unfocus mode at once. The thread
	 * is stored so destroyApp can interrupt it.
	 */
	static final class UpgradeDialog extends SelectionDialog{
		final MobileTVMIDlet midlet;

		private UpgradeDialog(MobileTVMIDlet midlet,Display display,String [] description,String option0,String option1) {
			super(display, description, option0, option1);
			this.midlet=midlet;
		}
		public void commandAction(Command c, Displayable d) {
			if(c.equals(selectReminderAction)){
				switch(menuIdx){
				case 0:
					final ProgressMsgDlg progress = new ProgressMsgDlg(10);
					progress.setShowListener(midlet);
					progress.setLabel("Upgrading...");
					midlet.display.setCurrent(progress);
					midlet.upgradeThread=new Thread(){
						public void run() {
							try {
								midlet.upgradeManager.upgrade(progress);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							midlet.enterUnfocus();
						}
					};
					midlet.upgradeThread.start();
					break;
				case 1:
					midlet.enterUnfocus();
					break;
				default:break;
				}
			}
		}
	}
	private ChannelHost host=ChannelHost.getInstance();
	private ReminderCallback updateProgressInvocation;
	private ReminderCallback playInvocation;
	/**
	 * Rotation timing for unfocus mode: first step after 3000 ms, then every 4000 ms.
	 */
	private static final int INTERVAL_PERIOD = 4000;
	private static final int DELAY_PERIOD = 3000;
	private MiTVStubImpl stub;
	final FocusView view;
	private ReminderBox reminderView;
	private ProgressMsgDlg progressView;
	private MessageDialog msgDialog;
	private PendingDialog pending;
	public static String rssUrl;
	public static String updateUrl;
	public static String appVersion;
	private Command cancelProgressAction;
	private Command refreshAction;
	private Command viewAction;
	private Command hideAction;
	private Command debugAction;
	private final Command okCmd=new Command("OK",Command.OK,0);
	private final Command cancelCmd=new Command("Cancel",Command.CANCEL,0);
	private final Command epgCmd=new Command("Program Guide",Command.SCREEN,0);
	private TimerTask rotateTask;
	
	private Thread updateThread;
	private Thread upgradeThread;
	private IPlayer player;
	/**
	 * Current mode, one of the three constants below; keyPressed uses it to choose how to leave
	 * the mode.
	 */
	int mode;
	public static final int UNFOCUS_MODE=0;
	public static final int FOCUS_MODE=1;
	public static final int HIDE_MODE=2;
	final Homescreen homescreen;
	private Display display;
	UpgradeManager upgradeManager;

	/**
	 * Reads application properties into the static URL and version fields that startApp later
	 * passes to the stub and the upgrade manager.
	 */
	public MobileTVMIDlet(){
		rssUrl=getAppProperty("Rss-Url");
		updateUrl=getAppProperty("Update-Url");
		appVersion = getAppProperty("MIDlet-Version");
		view=new FocusView(this);
		homescreen=super.getHomescreen();
		msgDialog = new MessageDialog("",this,0);
		msgDialog.setShowListener(this);
	}
	
	/**
	 * Key 2 gets the left soft key image, and registering this object routes that key to
	 * keyPressed.
	 */
	private void initHomeScreen(){
		homescreen.setKey(2, Images.LSK);
		homescreen.setStandbyInformation(true);
		homescreen.setTransparent(true);
		homescreen.addKeyListener(this);
	}
	
	/**
	 * Only key 2 acts: from unfocus or hide mode it switches to focus mode; in focus mode it is
	 * ignored.
	 */
	public void keyPressed(int key) {
		if(2==key){
			switch(mode){
			case UNFOCUS_MODE:leaveUnfocus();enterFocus();break;
			case HIDE_MODE:leaveHide();enterFocus();break;
			default:break;
			}
		}
	}
	/**
	 * A conditional exit is refused by throwing MIDletStateChangeException after returning to
	 * unfocus mode, marking the pending dialog cancelled, flagging the update thread to stop and
	 * interrupting the upgrade thread. Needs startApp to have run, as pending and display are set
	 * there.
	 */
	protected void destroyApp(boolean unconditional)throws MIDletStateChangeException {
		if(!unconditional){
			leaveFocus();
			enterUnfocus();
			display.setCurrent(view);
			pending.isCancel=true;
			if(updateThread!=null){
				UpdateManager.getInstance().cancel = true;
				updateThread =null;
			}
			if(upgradeThread!=null){
				upgradeThread.interrupt();
				upgradeThread=null;
			}
			throw new MIDletStateChangeException();
		}
	}
	protected void pauseApp() {
		Log.info("Pause");
	}
	/**
	 * Order matters: pending and stub are created before any invocation can use them, and display
	 * is set before initFocusPage and the mode methods that call setCurrent.
	 */
	protected void startApp()throws MIDletStateChangeException{
		pending = createPendingDialog();
		stub = MiTVStubImpl.getInstance(rssUrl);
		if(homescreen!=null){
			initHomeScreen();
			this.display=Display.getDisplay(this);
			initFocusPage();
			if(upgradeManager==null){
				upgradeManager = new UpgradeManager(updateUrl,appVersion);
			}
			if(RecordManager.updateAvailable()){
				SelectionDialog updateDialog = new UpgradeDialog(this,display,new String[]{"A newer StarHubTV","is available. Upgrade","now? Data transmission","charges may apply."},"Upgrade now","Remind next time"); 
				updateDialog.setShowListener(this);
				updateDialog.show(null);
				homescreen.leaveStandby();
			}else{
				enterUnfocus();
				display.setCurrent(view);
				view.startRefresh();
			}
		}
	}
	/**
	 * The task is reused while it exists; stopRotate cancels it and clears the field because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	void startRotate(){
		if(rotateTask == null){				
			rotateTask =createUnfocusTask();
		}
		view.addTask(rotateTask,DELAY_PERIOD,INTERVAL_PERIOD);
	}
	
	/**
	 * Must run before any command arrives, since commandAction calls equals on these command
	 * fields.
	 */
	private void initFocusPage()
	{			
		view.addCommand(epgCmd);
		refreshAction=new Command("Refresh",Command.SCREEN,0);
		view.addCommand(refreshAction);
		viewAction=new Command("View",Command.OK,0);
		view.addCommand(viewAction);
		hideAction=new Command("Hide",Command.BACK,0);
		view.addCommand(hideAction);
		debugAction=new Command("Debug",Command.SCREEN,0);
		view.setCommandListener(this);
		view.setShowListener(this);
	}
	private void createPlayer() {
		player = new SEPlayer(this);
		
	}
	/**
	 * One reminder box is created and reused, reset before each show with the callback for the
	 * chosen action.
	 */
	private void createReminderView(ReminderCallback r) {
		if(reminderView==null){				
			reminderView = new ReminderBox(display,this);
		}
		reminderView.reset();
		reminderView.show(r);
		reminderView.setShowListener(MobileTVMIDlet.this);
	}
	private TimerTask createUnfocusTask(){		
		return new TimerTask(){
			public void run() {
				// simulated key press that rotates the unfocused view
				final int key=-4;
				view.keyPressed(key);
				view.keyReleased(key);
			}
		};
	}
	private void stopRotate(){
		if(rotateTask!=null){				
			rotateTask.cancel();
			rotateTask=null;
		}
	}
	private UpdateThread createUpdateThread(ProgressMsgDlg progress) {
		return new UpdateThread(rssUrl,progress,this);
	}
	/**
	 * Returns to the focused view, unless the view is blurred in unfocus mode.
	 */
	public void show(){
		if(!this.view.isBlur){
			enterFocus();
			Log.info("midlet show");
			display.setCurrent(view);			
		}
	}
	/**
	 * Clears the stored upgrade URL and checks for a new upgrade on a background thread; does
	 * nothing before startApp creates upgradeManager.
	 */
	private void checkUpgradeVersion(){
		if(upgradeManager!=null){
			new Thread(){
				public void run() {
					RecordManager.deleteUpgradeUrl();
					upgradeManager.checkUpgrade();
				}
			}.start();			
		}
	}
	
	
	/**
	 * Public because the upgrade dialog's thread also calls it; blurs the view, enters standby and
	 * restarts rotation.
	 */
	public void enterUnfocus(){
		show(view);
		view.isBlur=true;
		homescreen.enterStandby();
		view.resetTip();
		view.resetArrows();
		view.doRepaint();
		startRotate();
		mode=UNFOCUS_MODE;
	}

	protected void leaveUnfocus(){
		stopRotate();		
		view.isBlur=false;
	}
	/**
	 * Clearing the current displayable hides the view; leaveHide sets it back and restarts
	 * refresh.
	 */
	protected void enterHide(){
		display.setCurrent(null);		
		view.stopRefresh();
		mode=HIDE_MODE;
	}
	protected void leaveHide(){
		display.setCurrent(view);		
		view.startRefresh();
	}
	/**
	 * Starts the timer that leaves focus after inactivity and takes the home screen out of
	 * standby.
	 */
	public void enterFocus(){
		view.resetTip();
		view.resetArrows();
		view.doRepaint();
		view.startAutoLostFocus();
		homescreen.leaveStandby();
		mode=FOCUS_MODE;
	}
	public void leaveFocus(){
		view.stopLostFocus();
	}
	/**
	 * Records activity time first, so any command restarts the lost-focus interval. Refresh and
	 * View stop the view's refresh and lost-focus timer before opening the reminder box.
	 */
	public void commandAction(Command c, Displayable d) {
		view.setLastActiveTime();
		if(refreshAction.equals(c)){
			view.stopRefresh();      
			leaveFocus();
			if(updateProgressInvocation==null){
				updateProgressInvocation=createUpdateProgress();
			}
			createReminderView(updateProgressInvocation);
		}else if(hideAction.equals(c)){
			leaveFocus();
			enterHide();
			homescreen.enterStandby();
		}else if(viewAction.equals(c))
		{
			view.stopRefresh();
			view.stopLostFocus();
			if(playInvocation==null){
				playInvocation=createPlayProgress();
			}
			createReminderView(playInvocation);
		}else if(debugAction.equals(c)){
			Log.show(display);
		}else if(c.equals(cancelProgressAction)){			
			if(updateThread!=null){
				UpdateManager.getInstance().cancel = true;
				updateThread=null;
				show();
			}
		}else if(c.equals(epgCmd)){
			// A new guide callback is built for every request, while play and update callbacks are
			// created once and reused.
			GuideInvocation guideInvocation = new GuideInvocation();
			createReminderView(guideInvocation);
		}else if(c.equals(okCmd)){
			show();
		}
	}

	private ReminderCallback createPlayProgress() {
		return new PlayInvocation();
	}
	private ReminderCallback createUpdateProgress(){		
		return new UpdateInvocation();
	}
	public void show(Displayable d) {
		display.setCurrent(d);
	}	
	/**
	 * Shared by play and guide: its Cancel sets isCancel, which the worker threads poll, and
	 * returns to the view. Each invocation resets it before use.
	 */
	private PendingDialog createPendingDialog(){
		final PendingDialog pendingDialog = new PendingDialog();
		pendingDialog.reset();
		pendingDialog.addCommand(this.cancelCmd);
		pendingDialog.setShowListener(this);
		pendingDialog.setCommandListener(new CommandListener(){
			public void commandAction(Command c, Displayable d) {
				if(c.equals(cancelCmd)){
					pendingDialog.isCancel=true;
					display.setCurrent(view);
				}
			}
		});
		return pendingDialog;
	}
	/**
	 * Stays silent once the pending dialog is cancelled, so a late failure does not replace the
	 * view the user returned to.
	 */
	private void showFailedMessage(String message){
		if(pending.isCancel){
			return;
		}
		msgDialog.setTimeout(0);
		msgDialog.setMessage(message);
		display.setCurrent(msgDialog);
		
	}
	/**
	 * Looks up the channel description as an application property keyed by the channel id.
	 */
	public String getChannelDesc(String channelId) {
		return getAppProperty(channelId);
	}
	/**
	 * Any canvas registered with this listener takes the home screen out of standby when handled.
	 */
	public void handle(AbstractHomescreenCanvas canvas) {
		homescreen.leaveStandby();	
	}
}

package com.sonyericsson.tvm.ui;

import com.sonyericsson.tvm.res.Images;
import com.sonyericsson.tvm.res.Strings;
import com.sonyericsson.tvm.ui.item.Channel;
import com.sonyericsson.tvm.ui.item.ChannelHost;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The channel carousel on the homescreen: the centre channel between its neighbours, an arrow at
 * each side and a tip with the centre channel's title and description. Blurred, it is the unfocused
 * standby view. LEFT and RIGHT slide one channel slot (FocusView$1, FocusView$2); FocusView$3
 * drops focus after a while without activity. All tasks run on the view's one timer.
 *
 * No anonymous or local classes here: javac would name them FocusView$1 and so on.
 */
public class FocusView extends AbstractHomescreenCanvas {

	/**
	 * Distance between two channel slots; a slide moves xOffset by 2 each tick until it has moved
	 * one slot.
	 */
	private static final int SLOT = 60;
	private static final int SLIDE_PERIOD = 20;
	private static final int REFRESH_PERIOD = 500;
	private static final int LOST_FOCUS_PERIOD = 1000;

	private static final int ICON_Y = 40;
	private static final int ARROW_MARGIN = 2;
	private static final int TIP_Y = 76;
	private static final int TIP_MARGIN = 4;
	private static final int MAX_DESC_LINES = 4;
	private static final int BACKGROUND = 0xFFFFFF;

	final IBaseMIDlet midlet;
	ChannelHost host = ChannelHost.getInstance();
	int xOffset;
	long lastActiveTime;
	boolean isBlur;

	private final Timer timer = new Timer();
	private AnimateTask slide;
	private TimerTask lostFocusTask;
	private TimerTask refreshTask;
	private boolean leftPressed;
	private boolean rightPressed;
	private Image tip;

	/**
	 * One slide step each tick; after one slot the host moves and the task cancels itself.
	 */
	abstract class AnimateTask extends TimerTask {
		public void run() {
			progress();
			if (xOffset >= SLOT || xOffset <= -SLOT) {
				xOffset = 0;
				finish();
				resetTip();
				slide = null;
				cancel();
			}
			repaint();
		}

		protected abstract void progress();

		protected abstract void finish();
	}

	class RefreshTask extends TimerTask {
		public void run() {
			repaint();
		}
	}

	public FocusView(IBaseMIDlet midlet) {
		this.midlet = midlet;
		resetTip();
	}

	/**
	 * A task that is already scheduled keeps running; it is not scheduled twice.
	 */
	public void addTask(TimerTask task, long delay, long period) {
		try {
			timer.schedule(task, delay, period);
		} catch (IllegalStateException e) {
			// already scheduled
		}
	}

	protected void keyPressed(int keyCode) {
		setLastActiveTime();
		int action = getGameAction(keyCode);
		if (action == LEFT) {
			leftPressed = true;
			startSlide(true);
		} else if (action == RIGHT) {
			rightPressed = true;
			startSlide(false);
		}
		repaint();
	}

	private synchronized void startSlide(boolean left) {
		if (slide == null) {
			if (left) {
				slide = new FocusView$1(this);
			} else {
				slide = new FocusView$2(this);
			}
			addTask(slide, 0, SLIDE_PERIOD);
		}
	}

	protected void keyReleased(int keyCode) {
		resetArrows();
		repaint();
	}

	public void startAutoLostFocus() {
		stopLostFocus();
		setLastActiveTime();
		lostFocusTask = new FocusView$3(this);
		addTask(lostFocusTask, LOST_FOCUS_PERIOD, LOST_FOCUS_PERIOD);
	}

	public void stopLostFocus() {
		if (lostFocusTask != null) {
			lostFocusTask.cancel();
			lostFocusTask = null;
		}
	}

	public void setLastActiveTime() {
		lastActiveTime = System.currentTimeMillis();
	}

	public void startRefresh() {
		stopRefresh();
		refreshTask = new RefreshTask();
		addTask(refreshTask, REFRESH_PERIOD, REFRESH_PERIOD);
	}

	public void stopRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	public void resetArrows() {
		leftPressed = false;
		rightPressed = false;
	}

	/**
	 * The blurred tip in unfocus mode; otherwise the tip sized for the centre channel's
	 * description lines.
	 */
	public void resetTip() {
		if (isBlur) {
			tip = Images.TIPS_BLUR;
			return;
		}
		String[] desc = host.getChannel(0).desc;
		switch (desc == null ? 0 : Math.min(desc.length, MAX_DESC_LINES)) {
		case 1: tip = Images.TIPS01; break;
		case 2: tip = Images.TIPS02; break;
		case 3: tip = Images.TIPS03; break;
		case 4: tip = Images.TIPS04; break;
		default: tip = Images.TIPS; break;
		}
	}

	public void doRepaint() {
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		int centre = getWidth() / 2;
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int i = -2; i <= 2; i++) {
			Channel channel = host.getChannel(i);
			Image icon;
			if (i == 0) {
				icon = isBlur ? channel.icon : channel.focusIcon;
			} else {
				icon = isBlur ? channel.blurIcon : channel.icon;
			}
			g.drawImage(icon, centre + i * SLOT + xOffset, ICON_Y, Graphics.HCENTER | Graphics.VCENTER);
		}

		Image left = isBlur ? Images.LEFT_BLUR : leftPressed ? Images.LEFT_PRESSED : Images.LEFT;
		Image right = isBlur ? Images.RIGHT_BLUR : rightPressed ? Images.RIGHT_PRESSED : Images.RIGHT;
		g.drawImage(left, ARROW_MARGIN, ICON_Y, Graphics.LEFT | Graphics.VCENTER);
		g.drawImage(right, getWidth() - ARROW_MARGIN, ICON_Y, Graphics.RIGHT | Graphics.VCENTER);

		g.drawImage(tip, centre, TIP_Y, Graphics.HCENTER | Graphics.TOP);
		Channel channel = host.getChannel(0);
		int y = TIP_Y + TIP_MARGIN;
		g.setColor(Strings.FONT_COLOR);
		g.setFont(Strings.TITLE_FONT);
		g.drawString(channel.title, centre, y, Graphics.HCENTER | Graphics.TOP);
		y += Strings.TITLE_FONT.getHeight();
		if (!isBlur && channel.desc != null) {
			g.setFont(Strings.CONTENT_FONT);
			for (int i = 0; i < channel.desc.length && i < MAX_DESC_LINES; i++) {
				g.drawString(channel.desc[i], centre, y, Graphics.HCENTER | Graphics.TOP);
				y += Strings.CONTENT_FONT.getHeight();
			}
		}
	}
}

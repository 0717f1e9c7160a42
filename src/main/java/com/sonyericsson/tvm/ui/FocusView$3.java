/*
 * Timer task that checks the view's lastActiveTime on each run and, when the idle limit is passed,
 * calls leaveFocus then enterUnfocus.
 */
package com.sonyericsson.tvm.ui;

import java.util.TimerTask;

class FocusView$3
	extends TimerTask
{

	final FocusView owner;

	FocusView$3(FocusView view)
	{
		owner = view;
	}

	public void run()
	{
		// drop focus after 18 seconds without activity
		if (System.currentTimeMillis() - owner.lastActiveTime > 18000L)
		{
			owner.midlet.leaveFocus();
			owner.midlet.enterUnfocus();
		}
	}
}

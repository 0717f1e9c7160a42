/*
 * Animation task: each progress step subtracts 2 from the view's xOffset, and finish calls
 * host.right().
 */
package com.sonyericsson.tvm.ui;

class FocusView$2
	extends FocusView.AnimateTask
{

	final FocusView owner;

	FocusView$2(FocusView view)
	{
		view.super();
		owner = view;
	}

	protected void progress()
	{
		owner.xOffset -= 2;
	}

	protected void finish()
	{
		owner.host.right();
	}
}

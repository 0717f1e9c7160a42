/*
 * Animation task: each progress step adds 2 to the view's xOffset, and finish calls host.left().
 */
package com.sonyericsson.tvm.ui;

class FocusView$1
	extends FocusView.AnimateTask
{

	final FocusView owner;

	FocusView$1(FocusView view)
	{
		view.super();
		owner = view;
	}

	protected void finish()
	{
		owner.host.left();
	}

	protected void progress()
	{
		owner.xOffset += 2;
	}
}

/*
 * An action that a reminder dialog runs once the user continues, or straight away when reminders
 * are turned off.
 */
package com.sonyericsson.tvm.ui.textbox;

public interface ReminderCallback {
    public void call();
}

/*
 * Checked exception with an optional message; callers must declare or catch it.
 */
package com.sonyericsson.tvm.exception;

public class UpdateFailedException extends  Exception {

    public UpdateFailedException() {
        super();
    }

    public UpdateFailedException(String message) {
        super(message);
    }

}

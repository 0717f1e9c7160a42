package com.sonyericsson.tvm.mitv.exception;

/**
 * Checked exception for MiTV server calls: a transport failure or an error code from the server,
 * described by its message.
 */
public class MiTvException extends Exception {

    public MiTvException(String message) {
        super(message);
    }

}

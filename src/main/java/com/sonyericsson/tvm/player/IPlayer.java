/*
 * Contract for starting playback of a stream URL; implementations may throw any exception.
 */
package com.sonyericsson.tvm.player;

public interface IPlayer {

    public void play(String url) throws Exception;

}

package com.sonyericsson.tvm.player.impl;

import com.sonyericsson.tvm.player.IPlayer;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * MediaPlayer implementation for SonyEricsson
 */
public class SEPlayer implements IPlayer {

    /**
     * The ID for the Stream Streaming Player.
     */
    private static final String invocationId = "com.sonyericsson.streaming.player";

    /** The application registry. */
    private static Registry registry;

    /**
     * Constructor for the <code>MediaPlayer</code> class.
     * 
     * @param midlet
     *            instance of midlet.
     */
    public SEPlayer(MIDlet midlet) {
        // The registry is static, so each new SEPlayer replaces the one shared by all instances.
        // It is looked up by the MIDlet's class name.
        registry = Registry.getRegistry(midlet.getClass().getName());
    }

    /**
     * Plays the channel from given URL using the Streaming Player.
     * 
     * @param mediaURL
     *            - The URL of the stream
     */
    public void play(String mediaURL) throws Exception {
        // Construct invocation
        Invocation invocation = new Invocation();

        // Set the invocation id if this is required by
        // the content handler and if invocation ID is not null.
        if (invocationId != null) {
            // invocationId is a non-null constant, so this check always passes.
            invocation.setID(invocationId);
        }

        // Set the action
        invocation.setAction("open");

        // Set the URL if this is required by the content
        // handler and if URL is not null.
        if (mediaURL != null) {
            invocation.setURL(mediaURL);
        }

        // Asks the content handler to send a response back to this application.
        invocation.setResponseRequired(true);

        // Hand over to the registry by passing the constructed invocation
        if (registry != null) {
            // With no registry the call returns quietly and nothing plays. Failures from invoke
            // reach the caller.
            registry.invoke(invocation);
        }

    }

}

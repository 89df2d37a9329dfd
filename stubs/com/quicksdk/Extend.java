// Stand-in for the channel SDK's Extend, which no registry serves: the channel this build is for.
package com.quicksdk;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        // This stand-in's channel number.
        return 0;
    }
}

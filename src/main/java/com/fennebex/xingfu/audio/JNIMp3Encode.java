/*
 * Loads the mp3lame native library when the class initialises and declares its native init, encode
 * and destroy calls.
 */
package com.fennebex.xingfu.audio;

public class JNIMp3Encode {

    static {
        System.loadLibrary("mp3lame");
    }

    public native void init(int inChannel, int inSampleRate, int outChannel);

    public native byte[] encode(short[] buffer_l, int readSize);

    public native void destroy();
}

package com.baidu.tts.client;

/** Stand-in for Baidu TTS's SpeechError: what went wrong in a speak. */
public class SpeechError {
    public int code;
    public String description;
}

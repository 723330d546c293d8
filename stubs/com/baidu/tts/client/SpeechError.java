package com.baidu.tts.client;

/** Stand-in for Baidu TTS's SpeechError; the stand-in synthesizer never reports one. */
public class SpeechError {
}

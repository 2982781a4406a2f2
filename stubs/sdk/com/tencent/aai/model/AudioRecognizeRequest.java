package com.tencent.aai.model;

/** Stand-in for the Tencent AAI SDK's recognition request. */
public class AudioRecognizeRequest {
}

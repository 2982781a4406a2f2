package com.tencent.aai.model;

/** Stand-in for the Tencent AAI SDK's recognition configuration. */
public class AudioRecognizeConfiguration {
}

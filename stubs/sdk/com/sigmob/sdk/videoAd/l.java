// Stand-in for the Sigmob ad SDK's reward-video ad state (obfuscated name); no Sigmob ad runs here.
package com.sigmob.sdk.videoAd;

public class l {
}

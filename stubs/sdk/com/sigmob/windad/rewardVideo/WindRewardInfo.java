// Stand-in for the Sigmob ad SDK's reward info; no Sigmob ad runs here.
package com.sigmob.windad.rewardVideo;

public class WindRewardInfo {
}

// Stand-in for Google Mobile Ads (not served here): the reward of a watched video. This ad service
// never fills, so no reward is ever handed out, and the app reads none of its members.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

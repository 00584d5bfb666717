// Stand-in for Google Mobile Ads (not served here): the legacy rewarded video ad (SDK <= 19 shape).
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    void show();

    void resume(Context context);

    void pause(Context context);

    void destroy(Context context);
}

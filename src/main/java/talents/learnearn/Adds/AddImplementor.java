/*
 * Wraps a Google Mobile Ads rewarded video so a screen can drive it through AddListener lifecycle
 * calls and hear about playback through an optional AddVideoCallBack. onCreate must run first,
 * because it builds the ad object that onResume, onPause, onDestroy and loading all use.
 * onAddRequest starts a load, the SDK's loaded event sets a ready flag, and showAdd plays the
 * video only while that flag is set.
 */
package talents.learnearn.Adds;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import talents.learnearn.R;

public class AddImplementor implements AddListener,RewardedVideoAdListener {
    private static final String TAG ="AddImplementor" ;
    private Context mContext;
    /**
     * Ready flag: set by the loaded event and cleared by any later open, start, close, completion,
     * leave-app or load-failure event.
     */
    private boolean mRewardVideoLoaded;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Every forward to this listener is null-checked, so leaving it unset just drops the events.
     */
    private AddVideoCallBack addVideoCallBack;


    public AddVideoCallBack getAddVideoCallBack() {
        return addVideoCallBack;
    }

    public void setAddVideoCallBack(AddVideoCallBack addVideoCallBack) {
        this.addVideoCallBack = addVideoCallBack;
    }

    public AddImplementor(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isRewardVideoLoaded() {
        return mRewardVideoLoaded;
    }

    public void setRewardVideoLoaded(boolean mRewardVideoLoaded) {
        this.mRewardVideoLoaded = mRewardVideoLoaded;
    }

    @Override
    public void onCreate() {
        // The SDK is initialized with the app id resource before the rewarded instance is fetched,
        // and this object then receives that instance's events.
        MobileAds.initialize(mContext,mContext.getString(R.string.add_mob_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    @Override
    public void onResume() {
        mRewardedVideoAd.resume(mContext);
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(mContext);
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(mContext);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onAddRequest() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mRewardVideoLoaded=true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        mRewardVideoLoaded=false;
    }

    @Override
    public void onRewardedVideoStarted() {
        mRewardVideoLoaded=false;
        if (addVideoCallBack!=null){
            addVideoCallBack.onAddVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        mRewardVideoLoaded=false;
        if (addVideoCallBack!=null){
            addVideoCallBack.onAddVideoClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        mRewardVideoLoaded=false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        mRewardVideoLoaded=false;
        if (addVideoCallBack!=null){
            addVideoCallBack.OnAddLoadFailed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        mRewardVideoLoaded=false;
        if (addVideoCallBack!=null){
            addVideoCallBack.onAddVideoCompleted();
        }
    }
    /**
     * Does nothing unless a load has finished and no later event has cleared the flag, so call
     * onAddRequest and wait for the load first.
     */
    public void showAdd(){
        if (mRewardVideoLoaded){
            mRewardedVideoAd.show();
        }
    }

    private void loadRewardedVideoAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // A device the request reports as a test device loads the test unit id; any other device
        // loads the production unit id.
        if (adRequest.isTestDevice(mContext)){
            mRewardedVideoAd.loadAd(mContext.getString(R.string.add_mob_test_id),adRequest);
        }else {
            mRewardedVideoAd.loadAd(mContext.getString(R.string.add_mob_add_id),adRequest);
        }
    }
}

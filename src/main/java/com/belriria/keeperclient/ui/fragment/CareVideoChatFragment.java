/*
 * Drives the live monitor screen of CareforInstantActivity. On data load it fetches a video access
 * token with call type 1 and asks the activity to join that channel as "monitor". The video-call
 * button fetches a type-2 token, leaves the channel and opens VideoCallActivity. The four
 * direction buttons send CameraAngleApi turn requests, one per click or touch press, and the
 * success callback sets the buttons' selected and enabled states, which onTouch and a 300 ms delay
 * reset later. The voice-call button chains requests: read the device's SIM value, resolve a
 * 20-character ICCID to a number or else check the SIM voice whitelist for the login mobile, then
 * dial or add that mobile to the whitelist.
 */
package com.belriria.keeperclient.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.CameraAngleApi;
import com.belriria.keeperclient.http.api.QueryVoiceWhiteListApi;
import com.belriria.keeperclient.http.api.SetVoiceWhiteListApi;
import com.belriria.keeperclient.http.api.SingleSimInfoApi;
import com.belriria.keeperclient.http.api.SosQueryDeviceMobileApi;
import com.belriria.keeperclient.http.api.SosUpdateDeviceMobileApi;
import com.belriria.keeperclient.http.api.VideoAccessTokenApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.activity.CareforInstantActivity;
import com.belriria.keeperclient.ui.activity.VideoCallActivity;
import com.belriria.keeperclient.ui.dialog.InputDeviceCardNumberDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.belriria.keeperclient.widget.RemoteVideoView;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Screen for the care-instant activity's live monitor view: remote video, mute, landscape switch,
 * camera pan buttons, and voice and video call entry points. Its touch listener drives the four
 * direction buttons on a touch and consumes it; the click handler takes the clicks that come
 * without a touch.
 */
public final class CareVideoChatFragment extends TitleBarFragment<CareforInstantActivity> implements View.OnTouchListener {

    /**
     * Remote stream view, handed out to other classes through getRemoteContainer.
     */
    private RemoteVideoView mRemoteContainer;
    private AppCompatTextView mTvHighDefinition;
    private LinearLayoutCompat mLlVideoVolume;
    private AppCompatImageView mIvVideoVolume;
    private LinearLayoutCompat mLlVideoScreen;
    private AppCompatImageView mIvVideoScreen;
    private AppCompatTextView mTvVoiceCall;
    private AppCompatTextView mTvVideoCall;
    /**
     * Package-visible direction buttons: selected marks the highlighted direction, and a disabled
     * button makes onClick drop clicks on it.
     */
    AppCompatImageButton mIbDirectionLeft;
    AppCompatImageButton mIbDirectionUp;
    AppCompatImageButton mIbDirectionRight;
    AppCompatImageButton mIbDirectionDown;
    /**
     * Starts false, so the first volume tap mutes; its value is mirrored by the volume icon's
     * selected state and passed to muteRemoteVolume.
     */
    private boolean mMuted;
    /**
     * Channel credentials: the setters can fill them, but every token response with data in
     * getAgoraAccessToken overwrites all three before they are used.
     */
    int uid;
    String channelName;
    String accessToken;
    private int newUid;

    public static CareVideoChatFragment newInstance() {
        return new CareVideoChatFragment();
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public RemoteVideoView getRemoteContainer() {
        return mRemoteContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_care_video_chat;
    }

    @Override
    protected void initView() {
        // Every view is looked up before the listener calls below, which dereference them; a
        // lookup that returned null would make setOnTouchListener throw.
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        mTvHighDefinition = findViewById(R.id.tv_high_definition);
        mLlVideoVolume = findViewById(R.id.ll_video_volume);
        mIvVideoVolume = findViewById(R.id.iv_video_volume);
        mLlVideoScreen = findViewById(R.id.ll_video_screen);
        mIvVideoScreen = findViewById(R.id.iv_video_screen);
        mTvVoiceCall = findViewById(R.id.tv_voice_call);
        mTvVideoCall = findViewById(R.id.tv_video_call);
        mIbDirectionLeft = findViewById(R.id.ib_direction_left);
        mIbDirectionUp = findViewById(R.id.ib_direction_up);
        mIbDirectionRight = findViewById(R.id.ib_direction_right);
        mIbDirectionDown = findViewById(R.id.ib_direction_down);

        // The volume icon and its layout are both registered and share one branch in onClick; the
        // screen switch is registered only through its layout.
        setOnClickListener(mTvHighDefinition, mLlVideoVolume, mIvVideoVolume, mLlVideoScreen, mTvVoiceCall, mTvVideoCall,
                mIbDirectionLeft, mIbDirectionUp, mIbDirectionRight, mIbDirectionDown);

        // For touch input the touch listener runs before the view's own click handling, so these
        // buttons answer presses through onTouch.
        mIbDirectionLeft.setOnTouchListener(this);
        mIbDirectionUp.setOnTouchListener(this);
        mIbDirectionRight.setOnTouchListener(this);
        mIbDirectionDown.setOnTouchListener(this);

        // True only when camera and microphone are both granted; a missing one only shows a toast,
        // and nothing here requests it.
        boolean hasPermission = XXPermissions.isGranted(getContext(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        LogUtils.info("hasPermission: " + hasPermission);

        if (!hasPermission) toast("请将摄像头/录音权限打开");
    }

    @Override
    protected void initData() {
        // Call type 1 selects the monitor branch, which joins the channel in the activity instead
        // of opening the call screen.
        getAgoraAccessToken(1);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Registered for clicks, but this branch does nothing.
        if (view == mTvHighDefinition) {

        } else if (view == mLlVideoVolume || view == mIvVideoVolume) {
            // Each tap flips the flag: from false, one tap mutes and selects the icon, and a
            // second tap unmutes and clears it.
            mMuted = !mMuted;
            mIvVideoVolume.setSelected(mMuted);
            ((CareforInstantActivity) getActivity()).muteRemoteVolume(mMuted);
        } else if (view == mLlVideoScreen){
            ((CareforInstantActivity) getActivity()).setOrientation(true);
        } else if (view == mTvVoiceCall) {
            // Nothing is dialled here; a call is placed only after one or two further requests
            // succeed.
            querySosDeviceMobile();
        } else if (view == mTvVideoCall) {
            // Call type 2 makes the token callback leave the monitor channel and start
            // VideoCallActivity.
            getAgoraAccessToken(2);
        } else if (view == mIbDirectionLeft && mIbDirectionLeft.isEnabled()) {
            // eventType 0 marks a click. The isEnabled check drops clicks while controlDirection
            // keeps this button disabled, which lasts 300 ms after a successful click turn. Left
            // and right send angle "10", up and down send "5".
            controlDirection("left", "10", 0);
        } else if (view == mIbDirectionUp && mIbDirectionUp.isEnabled()) {
            controlDirection("up", "5", 0);
        } else if (view == mIbDirectionRight && mIbDirectionRight.isEnabled()) {
            controlDirection("right", "10", 0);
        } else if (view == mIbDirectionDown && mIbDirectionDown.isEnabled()) {
            controlDirection("down", "5", 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        // A press sends the same turn as a click but with eventType 1, so on success the button
        // stays enabled and highlighted until the release below.
        if (MotionEvent.ACTION_DOWN == action) {
            LogUtils.info("onTouch: 按下事件");
            if (v == mIbDirectionLeft) {
                controlDirection("left", "10", 1);
            } else if (v == mIbDirectionUp) {
                controlDirection("up", "5", 1);
            } else if (v == mIbDirectionRight) {
                controlDirection("right", "10", 1);
            } else if (v == mIbDirectionDown) {
                controlDirection("down", "5", 1);
            }
        } else if (MotionEvent.ACTION_UP == action) {
            // Release resets all four buttons, not only v, so any highlight a press left is
            // cleared. Other actions, such as move or cancel, change nothing but are still
            // consumed.
            LogUtils.info("onTouch: 松开事件");
            // 更改背景色
            mIbDirectionLeft.setSelected(false);
            mIbDirectionLeft.setEnabled(true);
            mIbDirectionUp.setSelected(false);
            mIbDirectionUp.setEnabled(true);
            mIbDirectionRight.setSelected(false);
            mIbDirectionRight.setEnabled(true);
            mIbDirectionDown.setSelected(false);
            mIbDirectionDown.setEnabled(true);
        }
        // The event is consumed, so a tap does not also reach onClick and send a second request.
        return true;
    }

    @CheckNet
    private void controlDirection(final String direction, String angle, final int eventType) {
        // Type "1" goes with every turn; angle and direction pass through as strings, for example
        // "left" with "10".
        CameraAngleApi cameraAngleApi = new CameraAngleApi();
        cameraAngleApi.setType("1");
        cameraAngleApi.setAngle(angle);
        cameraAngleApi.setDirection(direction);

        EasyHttp.get(this)
                .api(cameraAngleApi)
                .request(new HttpCallback<HttpData<CameraAngleApi.CameraAngleModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<CameraAngleApi.CameraAngleModel> result, boolean cache) {
                        try {
                            // Only code 200 changes the buttons; a failed request leaves them as
                            // they were.
                            if (result.getCode() == 200) {
                                // Each case selects its own button and deselects and enables the
                                // other three, so after a success exactly one button is
                                // highlighted. A direction matching no case changes nothing.
                                switch (direction) {
                                    case "down" -> {
                                        LogUtils.info("向下转动成功");
                                        mIbDirectionLeft.setSelected(false);
                                        mIbDirectionLeft.setEnabled(true);

                                        mIbDirectionUp.setSelected(false);
                                        mIbDirectionUp.setEnabled(true);

                                        mIbDirectionRight.setSelected(false);
                                        mIbDirectionRight.setEnabled(true);

                                        mIbDirectionDown.setSelected(true);
                                        // With eventType 0 the button is disabled until the
                                        // delayed reset below. With 1 it stays enabled, and its
                                        // highlight lasts until onTouch handles the release.
                                        mIbDirectionDown.setEnabled(eventType == 1);

                                        // 单击后 300 毫秒恢复方向键状态
                                        if (eventType == 0) {
                                            // The runnable touches only this button. If another
                                            // direction succeeds within the 300 ms, that case has
                                            // already cleared this one, and the runnable repeats
                                            // the same reset.
                                            postDelayed(() -> {
                                                mIbDirectionDown.setSelected(false);
                                                // 强制恢复可点击状态
                                                mIbDirectionDown.setEnabled(true);
                                            }, 300);
                                        }
                                    }
                                    case "up" -> {
                                        LogUtils.info("向上转动成功");
                                        mIbDirectionLeft.setSelected(false);
                                        mIbDirectionLeft.setEnabled(true);

                                        mIbDirectionUp.setSelected(true);
                                        // Same pattern as the down case: disabled only after a
                                        // click, re-enabled 300 ms later.
                                        mIbDirectionUp.setEnabled(eventType == 1);

                                        mIbDirectionRight.setSelected(false);
                                        mIbDirectionRight.setEnabled(true);

                                        mIbDirectionDown.setSelected(false);
                                        mIbDirectionDown.setEnabled(true);

                                        // 单击后 300 毫秒恢复方向键状态
                                        if (eventType == 0) {
                                            postDelayed(() -> {
                                                mIbDirectionUp.setSelected(false);
                                                // 强制恢复可点击状态
                                                mIbDirectionUp.setEnabled(true);
                                            }, 300);
                                        }
                                    }
                                    case "left" -> {
                                        LogUtils.info("向左转动成功");
                                        mIbDirectionLeft.setSelected(true);
                                        // Same rule for left: a click disables it, a held press
                                        // keeps it enabled.
                                        mIbDirectionLeft.setEnabled(eventType == 1);

                                        mIbDirectionUp.setSelected(false);
                                        mIbDirectionUp.setEnabled(true);

                                        mIbDirectionRight.setSelected(false);
                                        mIbDirectionRight.setEnabled(true);

                                        mIbDirectionDown.setSelected(false);
                                        mIbDirectionDown.setEnabled(true);

                                        // 单击后 300 毫秒恢复方向键状态
                                        if (eventType == 0) {
                                            postDelayed(() -> {
                                                mIbDirectionLeft.setSelected(false);
                                                // 强制恢复可点击状态
                                                mIbDirectionLeft.setEnabled(true);
                                            }, 300);
                                        }
                                    }
                                    case "right" -> {
                                        LogUtils.info("向右转动成功");
                                        mIbDirectionLeft.setSelected(false);
                                        mIbDirectionLeft.setEnabled(true);

                                        mIbDirectionUp.setSelected(false);
                                        mIbDirectionUp.setEnabled(true);

                                        mIbDirectionRight.setSelected(true);
                                        // Same rule for right.
                                        mIbDirectionRight.setEnabled(eventType == 1);

                                        mIbDirectionDown.setSelected(false);
                                        mIbDirectionDown.setEnabled(true);

                                        // 单击后 300 毫秒恢复方向键状态
                                        if (eventType == 0) {
                                            postDelayed(() -> {
                                                mIbDirectionRight.setSelected(false);
                                                // 强制恢复可点击状态
                                                mIbDirectionRight.setEnabled(true);
                                            }, 300);
                                        }
                                    }
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // Codes accepted by CommonUtils.haveLogin send the user back to
                                // login before the toast.
                                CommonUtils.backLogin(getContext());
                                toast("登录已过期");
                            } else {
                                toast(result.getMessage());
                            }
                        } catch (Exception e) {
                            // Exceptions in the callback are logged and swallowed, so the buttons
                            // keep whatever state they had reached.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    public void getAgoraAccessToken (final int callType) {
        VideoAccessTokenApi videoAccessTokenApi = new VideoAccessTokenApi();
        // Type "4" is fixed; callType decides only how the response is used.
        videoAccessTokenApi.setType("4");
        videoAccessTokenApi.setCallType(callType);

        EasyHttp.get(this)
                .api(videoAccessTokenApi)
                .request(new HttpCallback<HttpData<VideoAccessTokenApi.VideoAccessTokenModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<VideoAccessTokenApi.VideoAccessTokenModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                VideoAccessTokenApi.VideoAccessTokenModel data = result.getData();
                                // A 200 response with no data does nothing: no join and no call
                                // screen.
                                if (data != null) {
                                    // These assignments replace any values set through setUid,
                                    // setChannelName and setAccessToken.
                                    uid = data.getUid();
                                    channelName = data.getChannelName();
                                    accessToken = data.getToken();
                                    LogUtils.info("uid: " + uid);
                                    LogUtils.info("channelName: " + channelName);

                                    // Only 1 joins; every other callType, not just 2, takes the
                                    // video call path.
                                    if (callType == 1) {
                                        ((CareforInstantActivity) getActivity()).joinChannel(accessToken, channelName, uid, "monitor");
                                    } else {
                                        ((CareforInstantActivity) getActivity()).leaveChannel();
                                        // 跳转到视频发起界面
                                        Bundle bundle = new Bundle();
                                        // The monitor channel is left before the bundle is built.
                                        // The bundle carries CallType true, the uid under
                                        // "MemberId" and the channel name.
                                        bundle.putBoolean("CallType", true);
                                        bundle.putInt("MemberId", uid);
                                        bundle.putString("ChannelName", channelName);

                                        String tokenKey = "YOUR_AGORA_TOKEN";
                                        // The token is stored under the key held in tokenKey, so
                                        // VideoCallActivity has to read that same key to find it.
                                        bundle.putString(tokenKey, accessToken);
                                        VideoCallActivity.start(getAttachActivity(), bundle);
                                    }
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // Same expired-login handling as the other callbacks.
                                CommonUtils.backLogin(getAttachActivity());
                                toast("登录已过期");
                            } else {
                                toast(result.getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    private void querySosDeviceMobile() {
        SosQueryDeviceMobileApi sosQueryDeviceMobileApi = new SosQueryDeviceMobileApi();

        EasyHttp.get(this)
                .api(sosQueryDeviceMobileApi)
                .request(new HttpCallback<HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                SosQueryDeviceMobileApi.SosQueryDeviceMobileModel data = result.getData();
                                // A null data throws inside the try and is only logged. An empty
                                // or null simphone shows the no-SIM toast and stops the chain.
                                String simPhone = data.getSimphone();
                                if (TextUtils.isEmpty(simPhone)) {
                                    toast("设备未插入SIM卡");
                                    return;
                                }
                                // A 20-character value goes straight to the ICCID lookup and skips
                                // the whitelist check. Any other non-empty value, such as an
                                // 11-digit number, goes to the whitelist query.
                                if (simPhone.length() == 20) {
                                    // ICCID，先查询卡号
                                    callPhone(simPhone);
                                } else {
                                    queryVoiceWhiteList(simPhone);
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // On this path no toast is shown, and other non-200 codes show
                                // nothing either.
                                CommonUtils.backLogin(getContext());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    final void queryVoiceWhiteList(final String simPhone) {
        // One fresh transID is both sent and fed to simSign, so the signature and the request
        // share it.
        String transID = CommonUtils.getTransId();
        QueryVoiceWhiteListApi queryVoiceWhiteListApi = new QueryVoiceWhiteListApi();
        queryVoiceWhiteListApi.setAppKey("YOUR_SIM_APP_KEY");
        // The signed string "mi=" plus simPhone carries the same value set through setMi below;
        // changing one without the other gives a different signature.
        queryVoiceWhiteListApi.setSign(CommonUtils.simSign("mi=" + simPhone, transID));
        queryVoiceWhiteListApi.setTransID(transID);
        queryVoiceWhiteListApi.setMi(simPhone);

        EasyHttp.get(this)
                .api(queryVoiceWhiteListApi)
                .request(new HttpCallback<QueryVoiceWhiteListApi.QueryVoiceWhiteListModel>(null) {
                    @Override
                    public void onSucceed(QueryVoiceWhiteListApi.QueryVoiceWhiteListModel result) {
                        try {
                            // This SIM API reports success as code 0, not 200, and puts its error
                            // text in getError.
                            if (result.getCode() == 0) {
                                // The login mobile is read from MMKV under "LoginMobile".
                                String loginMobile = MMKVUtils.get().getString("LoginMobile", "");

                                QueryVoiceWhiteListApi.QueryVoiceWhiteListModel.DataModel data = result.getData();
                                List<String> whiteMumberList = data.getWhiteMumberList();
                                // A list that lacks the login mobile, an empty or missing one
                                // too, triggers addVoiceWhiteList.
                                if (whiteMumberList != null && whiteMumberList.size() > 0) {

                                    // Set on the first match, after which the loop breaks, so at
                                    // most one dial attempt happens per response.
                                    boolean isExist = false;

                                    for (String mobile : whiteMumberList) {
                                        if (TextUtils.equals(loginMobile, mobile)) {
                                            // 在白名单中
                                            isExist = true;

                                            // 判断 simPhone 的长度
                                            int length = simPhone.length();
                                            // An 11-character value is dialled as it stands.
                                            if (length == 11) {
                                                // 手机号码
                                                CommonUtils.callPhone(getContext(), simPhone);
                                            } else if (length == 20) {
                                                // ICCID
                                                callPhone(simPhone);
                                            } else if (length == 13 || length == 14) {
                                                // 带国家码前缀
                                                boolean hasBlank = length == 14;
                                                // Prefixed forms: 13 characters drop the first 2 and
                                                // 14 drop the first 3, so both leave 11 characters,
                                                // as 14 minus 3 gives 11. Any other length matches
                                                // but dials nothing.
                                                int startIndex = 2;
                                                if (hasBlank) {
                                                    startIndex += 1;
                                                }
                                                String realSimPhone = simPhone.substring(startIndex);
                                                CommonUtils.callPhone(getContext(), realSimPhone);
                                            }

                                            break;
                                        }
                                    }

                                    // Adding the login mobile places no call; its callback only
                                    // reports errors.
                                    if (!isExist) {
                                        addVoiceWhiteList(simPhone, loginMobile);
                                    }
                                } else {
                                    addVoiceWhiteList(simPhone, loginMobile);
                                }
                            } else {
                                // A non-zero code toasts the API's error text.
                                toast(result.getError());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    final void addVoiceWhiteList(String mi, String whiteMis) {
        // Same transID rule as in queryVoiceWhiteList.
        String transID = CommonUtils.getTransId();
        SetVoiceWhiteListApi setVoiceWhiteListApi = new SetVoiceWhiteListApi();
        setVoiceWhiteListApi.setAppKey("YOUR_SIM_APP_KEY");
        // The signed string lists mi, whiteMis and optType=1 in that order, matching the three
        // values set below; optType "1" appears on both sides.
        setVoiceWhiteListApi.setSign(CommonUtils.simSign("mi=" + mi + "&whiteMis=" + whiteMis + "&optType=1", transID));
        setVoiceWhiteListApi.setTransID(transID);
        setVoiceWhiteListApi.setMi(mi);
        setVoiceWhiteListApi.setWhiteMis(whiteMis);
        setVoiceWhiteListApi.setOptType("1");

        EasyHttp.get(this)
                .api(setVoiceWhiteListApi)
                .request(new HttpCallback<SetVoiceWhiteListApi.SetVoiceWhiteListModel>(null) {
                    @Override
                    public void onSucceed(SetVoiceWhiteListApi.SetVoiceWhiteListModel result) {
                        try {
                            // Success is silent. On failure the top-level error is shown, or the
                            // nested data error when that is empty; a null data then throws and is
                            // only logged.
                            if (result.getCode() != 0) {
                                String error = result.getError();
                                if (TextUtils.isEmpty(error)) {
                                    toast(result.getData().getError());
                                } else {
                                    toast(error);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    final void callPhone(String simPhone) {
        SingleSimInfoApi singleSimInfoApi = new SingleSimInfoApi();
        String transID = CommonUtils.getTransId();
        singleSimInfoApi.setAppKey("YOUR_SIM_APP_KEY");
        // Looks up one SIM by ICCID; the signed string "iccid=" plus the value matches the
        // setIccid parameter.
        singleSimInfoApi.setSign(CommonUtils.simSign("iccid=" + simPhone, transID));
        singleSimInfoApi.setTransID(transID);
        singleSimInfoApi.setIccid(simPhone);

        EasyHttp.get(this)
                .api(singleSimInfoApi)
                .request(new HttpCallback<SingleSimInfoApi.SingleSimInfoModel>(null) {
                    @Override
                    public void onSucceed(SingleSimInfoApi.SingleSimInfoModel result) {
                        try {
                            // Code 0 with data dials the returned msisdn; code 0 without data does
                            // nothing.
                            if (result.getCode() == 0) {
                                SingleSimInfoApi.SingleSimInfoModel.DataModel data = result.getData();
                                if (data != null) {
                                    String msisdn = data.getMsisdn();
                                    CommonUtils.callPhone(getContext(), msisdn);
                                }
                            }else if (result.getCode() == 103005) {//sim不存在，需要填写
                                // This code leads to the card number dialog instead of a call, and
                                // that dialog only stores a number.
                                showDeviceInputDialog();
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                CommonUtils.backLogin(getContext());
                                toast("登录已过期");
                            } else {
                                // Other codes toast the API's error text.
                                toast(result.getError());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    final void showDeviceInputDialog() {
        // The dialog is not cancelable, has no auto-dismiss and ignores outside touches, so only
        // the listener below can close it.
        InputDeviceCardNumberDialog.Builder builder = new InputDeviceCardNumberDialog.Builder(getAttachActivity())
                .setTitle("输入设备手机卡号")
                .setCancelable(false)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(false);
        InputDeviceCardNumberDialog.OnListener onListener = new InputDeviceCardNumberDialog.OnListener() {

            @Override
            public void onConfirm(BaseDialog dialog, String cardNumber) {
                // Empty input keeps the dialog open and shows a toast.
                if (TextUtils.isEmpty(cardNumber)) {
                    ToastUtils.showToast("请输入设备手机卡号");
                    return;
                }

                // The request is started and the dialog closed at once, without waiting for the
                // result.
                addDeviceCardNumber(cardNumber);

                dialog.dismiss();
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                // Cancel closes the dialog without storing anything.
                dialog.dismiss();
            }
        };
        builder.setListener(onListener);
        builder.show();
    }

    @CheckNet
    private void addDeviceCardNumber(String number) {
        SosUpdateDeviceMobileApi sosUpdateDeviceMobileApi = new SosUpdateDeviceMobileApi();
        // The serial comes from MMKV key "DeviceAP", and this is the only POST in the fragment.
        sosUpdateDeviceMobileApi.setSn(MMKVUtils.get().getString("DeviceAP", ""));
        sosUpdateDeviceMobileApi.setSimphone(number);

        EasyHttp.post(this)
                .api(sosUpdateDeviceMobileApi)
                .request(new HttpCallback<HttpData<SosUpdateDeviceMobileApi.SosUpdateDeviceMobileModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<SosUpdateDeviceMobileApi.SosUpdateDeviceMobileModel> result, boolean cache) {
                        try {
                            // Success only toasts; no call is placed from here.
                            if (result.getCode() == 200) {
                                ToastUtils.showToast("设置成功");
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                CommonUtils.backLogin(getContext());
                                ToastUtils.showToast("登录已过期");
                            } else {
                                toast(result.getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs a fixed note on each resume; the channel is not rejoined or refreshed here.
        LogUtils.info("有一个令牌仅对用于生成此令牌的通道名称有效");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

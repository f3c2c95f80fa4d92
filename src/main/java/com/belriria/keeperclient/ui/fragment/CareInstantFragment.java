/*
 * Shows a live-care screen: a row of care categories, a video area and a list of recorded care
 * moments grouped by day. Picking a category in onNavigationItemSelected clears the shared
 * dataBeanList and calls queryCareMoment. A successful reply rebuilds dataBeanList into day groups
 * and picks the first moment's id and image. Tapping a child row stores that row's id in videoId
 * and calls pushDeviceCareMoment, whose reply hands a token, channel and uid to the host
 * activity's joinChannel. Each of the three request methods first checks connectivity itself, then
 * runs a static body method that sends the request.
 */
package com.belriria.keeperclient.ui.fragment;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.CheckNetAspect;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.ControlMomentApi;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.http.api.PushDeviceCareMomentApi;
import com.belriria.keeperclient.http.api.QueryCareMomentApi;
import com.belriria.keeperclient.http.api.VideoModel;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.activity.CareforInstantActivity;
import com.belriria.keeperclient.ui.adapter.NurseCareAdapter;
import com.belriria.keeperclient.ui.adapter.NurseCareExpandableAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.belriria.keeperclient.widget.RemoteVideoView;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 *    desc   : 用于实时陪护
 */
public final class CareInstantFragment extends TitleBarFragment<CareforInstantActivity> implements OnNavigationListener {
    /**
     * Playback flag driven only by onClick; it mirrors the selected state of the play/pause icon
     * and starts false.
     */
    private boolean isPlay = false;
    /**
     * Mute flag driven only by onClick; it starts true and mirrors the volume icon's selected
     * state after each tap.
     */
    private boolean isMute = true;

    public static CareInstantFragment newInstance() {
        return new CareInstantFragment();
    }

    /**
     * Shown when a query returns moments and hidden when it returns none, always the opposite of
     * mLlEmptyData.
     */
    FrameLayout mFrHaveData;
    LinearLayoutCompat mLlEmptyData;

    /**
     * Looked up in initView, so getViewPlayerContainer returns null until that has run.
     */
    private RemoteVideoView mViewPlayerContainer;
    RoundedImageView mVideoImage;

    private AppCompatImageView mIvVideoPlayPause;
    private AppCompatTextView mTvHighDefinition;
    private AppCompatImageView mIvVideoVolume;
    private AppCompatImageView mIvVideoScreen;

    private RecyclerView mRvNurse;

    private NurseCareAdapter mNurseCareAdapter;

    /**
     * Day groups of care moments, fed from dataBeanList through mExpandableNurseCareAdapter.
     */
    ExpandableListView mExpandCareListView;
    NurseCareExpandableAdapter mExpandableNurseCareAdapter;
    /**
     * Day groups built by the query callback; groups are only appended there and are emptied only
     * in onNavigationItemSelected.
     */
    final List<VideoModel.DataBeanModel> dataBeanList = new ArrayList<>();

    /**
     * Id of the current moment, set by a query reply to the first returned item and by tapping a
     * child row; controlMomentBody sends it as the id.
     */
    int videoId;

    public RemoteVideoView getViewPlayerContainer() {
        return mViewPlayerContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_care_instant;
    }

    @Override
    protected void initView() {
        mFrHaveData = findViewById(R.id.fr_have_data);
        mLlEmptyData = findViewById(R.id.ll_empty_data);

        mViewPlayerContainer = findViewById(R.id.view_player);
        mIvVideoPlayPause = findViewById(R.id.iv_video_play_pause);
        mTvHighDefinition = findViewById(R.id.tv_high_definition);
        mIvVideoVolume = findViewById(R.id.iv_video_volume);
        mIvVideoScreen = findViewById(R.id.iv_video_screen);

        mRvNurse = findViewById(R.id.rv_nurse);

        mExpandCareListView = findViewById(R.id.expand_list);

        mVideoImage = findViewById(R.id.riv_user_avatar);

        // 初始化护理项目列表
        mNurseCareAdapter = new NurseCareAdapter(getAttachActivity());
        // Menu order fixes the adapter positions that onNavigationItemSelected resolves, and each
        // item's string is the type sent on the query.
        mNurseCareAdapter.addItem(new MenuItemModel(R.string.nurse_all, "allDay", R.drawable.nurse_all_selector));
        mNurseCareAdapter.addItem(new MenuItemModel(R.string.nurse_someone, "someone", R.drawable.nurse_someone_selector));
        mNurseCareAdapter.addItem(new MenuItemModel(R.string.nurse_night_wake, "nightgetup", R.drawable.nurse_night_wake_selector));
        mNurseCareAdapter.addItem(new MenuItemModel(R.string.nurse_call, "call", R.drawable.nurse_call_selector));
        mNurseCareAdapter.addItem(new MenuItemModel(R.string.nurse_body_abnormal, "signsexception", R.drawable.nurse_body_abnormal_selector));

        // Category taps come back to onNavigationItemSelected, which reloads the list for the
        // chosen type.
        mNurseCareAdapter.setOnNavigationListener(this);
        mRvNurse.setAdapter(mNurseCareAdapter);

        // 初始化moment列表
        mExpandableNurseCareAdapter = new NurseCareExpandableAdapter(getApplication());
        // Hands the shared dataBeanList to the adapter before it is filled; later fills are
        // followed by notifyDataSetChanged.
        mExpandableNurseCareAdapter.setAdapterData(dataBeanList);

        // 设置适配器
        mExpandCareListView.setAdapter(mExpandableNurseCareAdapter);

        // Returning true consumes group taps, so the default expand or collapse never runs and
        // groups stay as the query callback expanded them.
        mExpandCareListView.setOnGroupClickListener((expandableListView, view, groupPosition, l) -> true);

        // 事件
        mExpandCareListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, l) -> {
            LogUtils.info("groupPosition: " + groupPosition + ", childPosition: " + childPosition);
            try {
                // Any exception thrown by getChild or by starting the push is caught below and
                // only logged, so a bad position never crashes the list.
                QueryCareMomentApi.QueryCareMomentModel.DataBeanModel item = mExpandableNurseCareAdapter.getChild(groupPosition, childPosition);
                if (item != null) {
                    videoId = item.getId();
                    // 点击 利用pushDeviceCareMomentBody 进行播放视频
                    pushDeviceCareMoment(videoId);
                }
            } catch (Exception e) {
                LogUtils.err(e.toString());
            }
            // Returning false reports the child tap as unhandled to the list view.
            return false;
        });

        setOnClickListener(mIvVideoPlayPause, mTvHighDefinition, mIvVideoVolume, mIvVideoScreen);
    }

    /**
     * First load uses the fixed type "allday", before any category has been picked.
     */
    @Override
    protected void initData() {
        queryCareMoment("allday");
    }

    /**
     * Each branch flips its flag and sets the icon's selected state to the new value. For example,
     * isPlay starts false, so the first tap selects the play icon and sets isPlay to true.
     */
    @Override
    public void onClick(View view) {
        // 暂停状态
        if (view == mIvVideoPlayPause) {
            mIvVideoPlayPause.setSelected(!isPlay);
            isPlay = !isPlay;
        } else if (view == mTvHighDefinition) {
            // 高清状态

        } else if (view == mIvVideoVolume) {
            // 音量状态 true 静音
            mIvVideoVolume.setSelected(!isMute);
            isMute = !isMute;
        }
    }

    /**
     * Both statics are filled lazily or at class init and shared by all instances; the annotation
     * is looked up by reflection once and then reused.
     */
    private static JoinPoint.StaticPart queryCareMomentPoint;
    private static Annotation queryCareMomentAnnotation;

    /**
     * Sends the network check before building the query; offline calls show a toast and send
     * nothing.
     */
    @CheckNet
    private void queryCareMoment(String bodyType) {
        try {
            JoinPoint joinPoint = Factory.makeJP(queryCareMomentPoint, this, this, bodyType);

            CheckNetAspect aspectOf = CheckNetAspect.aspectOf();

            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = queryCareMomentAnnotation;

            if (annotation == null) {
                // The lookup needs the exact parameter list; a mismatch throws
                // NoSuchMethodException, which the catch rethrows unwrapped through sneakyThrow.
                annotation = CareInstantFragment.class.getDeclaredMethod("queryCareMoment", String.class).getAnnotation(CheckNet.class);
                queryCareMomentAnnotation = annotation;
            }

            // The joinPoint, aspect and annotation are passed along but not read by the advice or
            // body shown here.
            queryCareMomentAdvice(this, bodyType, joinPoint, aspectOf, linkClosureAndJoinPoint, (CheckNet) annotation);
        } catch (Throwable e) {
            // sneakyThrow never returns; the throw keyword only lets the compiler see that this
            // path ends.
            throw CareInstantFragment.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Blocks the request only when it can prove there is no connection: a null Application or
     * ConnectivityManager lets the body run unchecked.
     */
    private static final void queryCareMomentAdvice(CareInstantFragment careInstantFragment, String bodyType, JoinPoint joinPoint, CheckNetAspect checkNetAspect, ProceedingJoinPoint linkClosureAndJoinPoint, CheckNet annotation) {
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Both no active network and an active but unconnected one count as offline.
                if (info == null || !info.isConnected()) {// 网络未连接，不执行操作
                    ToastUtils.showToast(R.string.common_network_error);
                    return;
                }
            }
        }
        queryCareMomentBody(careInstantFragment, bodyType, linkClosureAndJoinPoint);
    }

    /**
     * Queries a three-day window ending tomorrow, first page, up to 70 moments, empty title,
     * filtered by bodyType; the reply is rebuilt into day groups.
     */
    private static final void queryCareMomentBody(CareInstantFragment careInstantFragment, String bodyType, JoinPoint linkClosureAndJoinPoint) {
        QueryCareMomentApi api = new QueryCareMomentApi();

        // The yesterday string is kept because it is reused below to label groups.
        String startDateStr = DateUtils.getYesterday();
        String endDateStr = DateUtils.getTomorrow();
        api.setBeginStartTime(startDateStr);
        api.setEndStartTime(endDateStr);
        api.setPageNum("1");
        api.setPageSize("70");
        api.setTitle("");
        api.setType(bodyType);
        EasyHttp.post(careInstantFragment)
                .api(api)
                .request(new HttpCallback<QueryCareMomentApi.QueryCareMomentModel>(careInstantFragment) {
                    @Override
                    public void onSucceed(QueryCareMomentApi.QueryCareMomentModel result, boolean isCache) {
                        try {
                            if (result.getCode() == 200) {
                                final List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> dataBeanModelList = result.getData();
                                // 先组装数据
                                if ((dataBeanModelList == null || dataBeanModelList.size() <= 0)) {
                                    // An empty or null data list shows the empty view and returns
                                    // before dataBeanList or videoId change.
                                    careInstantFragment.mFrHaveData.setVisibility(View.GONE);
                                    careInstantFragment.mLlEmptyData.setVisibility(View.VISIBLE);
                                    careInstantFragment.mExpandCareListView.setVisibility(View.GONE);
                                    return;
                                }

                                careInstantFragment.mFrHaveData.setVisibility(View.VISIBLE);
                                careInstantFragment.mLlEmptyData.setVisibility(View.GONE);
                                careInstantFragment.mExpandCareListView.setVisibility(View.VISIBLE);

                                // Takes the text before the first space of each start time as its
                                // day key, so a start time of "D1 08:00" yields "D1". A null start
                                // time throws, and the catch below only logs it after the views
                                // have already been switched to the data state.
                                List<String> strDateList = new ArrayList<>();

                                for (QueryCareMomentApi.QueryCareMomentModel.DataBeanModel item : dataBeanModelList) {
                                    strDateList.add(item.getStartTime().split(" ")[0]);
                                }

                                // LinkedHashSet drops repeated days but keeps first-seen order.
                                // For example, days A, B, A become groups A then B.
                                List<String> distinctDateList = new ArrayList<String>(new LinkedHashSet<String>(strDateList));

                                for (String key : distinctDateList) {
                                    VideoModel.DataBeanModel dataBeanModel = new VideoModel.DataBeanModel();
                                    // A key equal to the yesterday string is labelled 昨天; every
                                    // other key is labelled 今天.
                                    dataBeanModel.setGroupName(TextUtils.equals(startDateStr, key) ? "昨天" : "今天");
                                    List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> childs = new ArrayList<>();
                                    // 获取到每个元素进行对比 遍历判断是否和上面的时间相等
                                    for (QueryCareMomentApi.QueryCareMomentModel.DataBeanModel item : dataBeanModelList) {
                                        // Rescans the whole reply for each day, so group A in the
                                        // example above gets items 1 and 3 in reply order. The
                                        // work is at most 70 items times the number of days.
                                        if (TextUtils.equals(key, item.getStartTime().split(" ")[0])) {
                                            // 相等 就可以把该item数据加入到childs中
                                            QueryCareMomentApi.QueryCareMomentModel.DataBeanModel childItem = new QueryCareMomentApi.QueryCareMomentModel.DataBeanModel();
                                            // Copies seven fields into a fresh child object
                                            // instead of keeping the reply object.
                                            childItem.setId(item.getId());
                                            childItem.setTitle(item.getTitle());
                                            childItem.setType(item.getType());
                                            childItem.setDangerousLevel(item.getDangerousLevel());
                                            childItem.setUpdateTime(item.getUpdateTime());
                                            childItem.setImg(item.getImg());
                                            childItem.setStartTime(item.getStartTime());
                                            childs.add(childItem);
                                        }
                                    }

                                    dataBeanModel.setChilds(childs);

                                    // Appended, not replaced; a reply that arrives without a prior
                                    // clear adds its groups after any already present.
                                    careInstantFragment.dataBeanList.add(dataBeanModel);
                                }


                                // 获取到第一个视频模型数据
                                final QueryCareMomentApi.QueryCareMomentModel.DataBeanModel itemModel = dataBeanModelList.get(0);
                                // Uses the first item in reply order, which is also the first
                                // child of the first group, as the default moment and its
                                // thumbnail.
                                careInstantFragment.videoId = itemModel.getId();
                                GlideAppUtils.showGlideAvatarImage(careInstantFragment.getContext(), itemModel.getImg(), careInstantFragment.mVideoImage);

                                // Expands every group in dataBeanList. Because group taps are
                                // consumed, they then stay open.
                                int groupCount = careInstantFragment.dataBeanList.size();
                                for (int i = 0; i < groupCount; i++) {
                                    careInstantFragment.mExpandCareListView.expandGroup(i);
                                }

                                careInstantFragment.mExpandableNurseCareAdapter.notifyDataSetChanged();
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // Codes for which CommonUtils.haveLogin returns true go to
                                // backLogin with an expiry toast. Any other non-200 code shows the
                                // server's message.
                                CommonUtils.backLogin(careInstantFragment.getContext());
                                careInstantFragment.toast("登录已过期");
                            } else {
                                careInstantFragment.toast(result.getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }

                    }
                });


    }

    /**
     * Asks the server to act on the current videoId with the given direction and seconds, behind
     * the same network check as the other requests.
     */
    @CheckNet
    public void controlMoment(final String control, final int seconds) {
        try {
            // The int is boxed so the join point can hold it among its Object arguments.
            JoinPoint joinPoint = Factory.makeJP(controlMomentPoint, this, this, control, Conversions.intObject(seconds));

            CheckNetAspect aspectOf = CheckNetAspect.aspectOf();

            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = controlMomentAnnotation;

            if (annotation == null) {
                // Integer.TYPE matches the primitive int parameter; Integer.class would not find
                // the method.
                annotation = CareInstantFragment.class.getDeclaredMethod("controlMoment", String.class, Integer.TYPE).getAnnotation(CheckNet.class);
                controlMomentAnnotation = annotation;
            }

            controlMomentAdvice(this, control, seconds, joinPoint, aspectOf, linkClosureAndJoinPoint, (CheckNet) annotation);
        } catch (Throwable e) {
            throw CareInstantFragment.<RuntimeException>sneakyThrow(e);
        }
    }

    private static JoinPoint.StaticPart controlMomentPoint;
    private static Annotation controlMomentAnnotation;

    /**
     * Same check as queryCareMomentAdvice: offline shows a toast and skips the request, and a
     * missing Application or manager lets it through.
     */
    private static final void controlMomentAdvice(CareInstantFragment careInstantFragment, String control, int seconds, JoinPoint joinPoint, CheckNetAspect checkNetAspect, ProceedingJoinPoint linkClosureAndJoinPoint, CheckNet annotation) {
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {// 网络未连接，不执行操作
                    ToastUtils.showToast(R.string.common_network_error);
                    return;
                }
            }
        }
        controlMomentBody(careInstantFragment, control, seconds, linkClosureAndJoinPoint);
    }

    /**
     * Sends whatever videoId holds when called, either 0 before any load or the last loaded or
     * tapped moment. The reply callback does nothing.
     */
    private static final void controlMomentBody(CareInstantFragment careInstantFragment, String control, int seconds, JoinPoint linkClosureAndJoinPoint) {
        ControlMomentApi api = new ControlMomentApi();
        api.setId(careInstantFragment.videoId);
        api.setDirection(control);
        api.setSeconds(seconds);
        EasyHttp.post(careInstantFragment)
                .api(api)
                .request(new HttpCallback<ControlMomentApi.ControlMomentModel>(careInstantFragment) {
                    @Override
                    public void onSucceed(ControlMomentApi.ControlMomentModel result, boolean isCache) {

                    }
                });
    }

    /**
     * Asks the server to start playback of moment vId. The reply's channel details open the video
     * through the host activity.
     */
    @CheckNet
    public void pushDeviceCareMoment(int vId) {
        try {
            // As in controlMoment, vId is boxed for the join point's argument array.
            JoinPoint joinPoint = Factory.makeJP(pushDeviceCareMomentPoint, this, this, Conversions.intObject(vId));

            CheckNetAspect aspectOf = CheckNetAspect.aspectOf();

            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = pushDeviceCareMomentAnnotation;

            if (annotation == null) {
                annotation = CareInstantFragment.class.getDeclaredMethod("pushDeviceCareMoment", Integer.TYPE).getAnnotation(CheckNet.class);
                pushDeviceCareMomentAnnotation = annotation;
            }

            pushDeviceCareMomentAdvice(this, vId, joinPoint, aspectOf, linkClosureAndJoinPoint, (CheckNet) annotation);
        } catch (Throwable e) {
            throw CareInstantFragment.<RuntimeException>sneakyThrow(e);
        }
    }

    private static JoinPoint.StaticPart pushDeviceCareMomentPoint;
    private static Annotation pushDeviceCareMomentAnnotation;

    /**
     * Same connectivity gate as the other two advice methods.
     */
    private static final void pushDeviceCareMomentAdvice(CareInstantFragment careInstantFragment, int vId, JoinPoint joinPoint, CheckNetAspect checkNetAspect2, ProceedingJoinPoint linkClosureAndJoinPoint, CheckNet annotation) {
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {// 网络未连接，不执行操作
                    ToastUtils.showToast(R.string.common_network_error);
                    return;
                }
            }
        }
        pushDeviceCareMomentBody(careInstantFragment, vId, linkClosureAndJoinPoint);
    }

    /**
     * Only a 200 reply with non-null data starts video. Login-expired codes go back to login, and
     * other codes end here with no message.
     */
    private static final void pushDeviceCareMomentBody(CareInstantFragment careInstantFragment, int vId, JoinPoint linkClosureAndJoinPoint) {
        PushDeviceCareMomentApi api = new PushDeviceCareMomentApi();
        api.setId(vId);
        EasyHttp.post(careInstantFragment)
                .api(api)
                .request(new HttpCallback<HttpData<PushDeviceCareMomentApi.PushDeviceCartMomentModel>>(careInstantFragment) {
                    @Override
                    public void onSucceed(HttpData<PushDeviceCareMomentApi.PushDeviceCartMomentModel> result, boolean isCache) {
                        try {
                            if (result.getCode() == 200) {
                                final PushDeviceCareMomentApi.PushDeviceCartMomentModel itemModel = result.getData();
                                if (itemModel != null) {
                                    String token = itemModel.getToken();
                                    String channel = itemModel.getChannelName();
                                    // The cast assumes the fragment sits in
                                    // CareforInstantActivity; if it is detached or hosted
                                    // elsewhere, the exception is caught and only logged. The
                                    // "moment" tag is passed to joinChannel with the token,
                                    // channel and uid.
                                    int uid = itemModel.getUid();
                                    // 启动视频画面
                                    ((CareforInstantActivity) careInstantFragment.getActivity()).joinChannel(token, channel, uid, "moment");
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // Uses the attached activity as context for backLogin, unlike the
                                // query callback, which uses getContext.
                                CommonUtils.backLogin(careInstantFragment.getAttachActivity());
                                careInstantFragment.toast("登录已过期");
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }

                    }
                });
    }

    /**
     * Marks the tapped category and reloads moments of its type. It always returns true to report
     * the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(int position) {
        mNurseCareAdapter.setSelectedPosition(position);
        // The old groups are cleared before the new query starts, and the list is told at once. If
        // the network check then drops the query, the list stays empty until the next successful
        // load.
        if (dataBeanList.size() > 0) {
            dataBeanList.clear();
            mExpandableNurseCareAdapter.notifyDataSetChanged();
        }
        // The position must match the five items added in initView; getItem resolves it to that
        // item's type string.
        final String bodyType = mNurseCareAdapter.getItem(position).getBodyType();
        LogUtils.info("bodyType: " + bodyType);
        queryCareMoment(bodyType);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's listener so it no longer calls back into this fragment after it is
        // destroyed.
        mNurseCareAdapter.setOnNavigationListener(null);
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generic erasure turns the cast into a no-op, so checked Throwables leave the method as
        // they are, without wrapping. The RuntimeException return type is never produced.
        throw (T) throwable;
    }

    static {
        // Runs when the class loads, so the static join point parts exist before any of the three
        // request methods is called.
        preClinit();
    }

    /**
     * Builds one static join point part per checked method from its modifiers, name, declaring
     * class, parameter types and names, and void return; Factory.makeJP combines them with each
     * call's arguments.
     */
    private static void preClinit() {
        Factory factory = new Factory("CareInstantFragment.java", CareInstantFragment.class);
        queryCareMomentPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "queryCareMoment", "com.belriria.keeperclient.ui.fragment.CareInstantFragment", "java.lang.String", "bodyType", "", "void"), 173);
        pushDeviceCareMomentPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "pushDeviceCareMoment", "com.belriria.keeperclient.ui.fragment.CareInstantFragment", "int", "vId", "", "void"), 260);
        controlMomentPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "controlMoment", "com.belriria.keeperclient.ui.fragment.CareInstantFragment", "java.lang.String:int", "control:seconds", "", "void"), 295);
    }
}

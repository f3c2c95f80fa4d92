/*
 * Drives the care screen under Robolectric on a 360 by 800 dp screen: opening it from the home
 * card, the receive-only live picture, pushing a care moment to the device, panning the camera,
 * the video call with its picture swap and voice switch, offline, refused-permission and
 * expired-login paths, and the video tab. A StandInBackend is started once per class and its URL
 * published through AppApplication.HOST_SETTING. Before each test the engine is destroyed and the
 * account's login and device SN are written to MMKV, so each test starts with no channel. The
 * device's side is played by the backend's device state and by raising user-joined events on the
 * engine.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.http.api.QueryCareMomentApi;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState;
import com.belriria.keeperclient.ui.activity.CareforInstantActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PreviewPictureActivity;
import com.belriria.keeperclient.ui.activity.TestRtcPlayerActivity;
import com.belriria.keeperclient.ui.activity.VideoCallActivity;
import com.belriria.keeperclient.ui.fragment.CareInstantFragment;
import com.belriria.keeperclient.utils.MMKVUtils;

import io.agora.rtc2.RtcEngine;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 14: care moments pushed to the device, the live picture, the camera angle and the video call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CareVideoJobTest {

    /**
     * The login every test uses; its account and device are looked up in the backend.
     */
    private static final String MOBILE = "13800138000";
    private static StandInBackend backend;
    private StandInState.Account account;
    /**
     * The device's serial number, from which the channel name is derived.
     */
    private String sn;
    /** The device joins with a uid at least the member's uid * 100 (CareforInstantActivity's filter). */
    private int deviceUid;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start(0);
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() {
        // Destroyed first so current() stays null until the page under test creates an engine, and
        // inChannel reflects only this test.
        RtcEngine.destroy();
        account = backend.account(MOBILE);
        sn = backend.deviceOf(MOBILE).sn;
        // Online so commands sent to the device are accepted; offlineDeviceAndExpiredLogin turns
        // it off partway through.
        backend.setDeviceOnline(sn, true);
        // One above uid * 100 so it passes the screen's filter; a uid of 7, for example, gives
        // 701.
        deviceUid = account.uid * 100 + 1;
        MMKVUtils.get().setInt("LoginUid", account.uid);
        MMKVUtils.get().setInt("MemberId", account.memberId);
        MMKVUtils.get().setString("LoginToken", backend.tokenOf(MOBILE));
        MMKVUtils.get().setString("LoginMobile", MOBILE);
        // DeviceAP holds the SN of the device the care screen addresses.
        MMKVUtils.get().setString("DeviceAP", sn);
    }

    private static void grantCameraAndMicrophone() {
        // Granted on the shadow application before the page starts, so the camera and microphone
        // checks pass without a request.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean inChannel() {
        // False both before any engine exists and after the engine has left its channel.
        return RtcEngine.current() != null && RtcEngine.current().isInChannel();
    }

    private static boolean showsVideo(View container) {
        // The tests count a container as showing a picture once its first child is a SurfaceView;
        // an empty container counts as no picture.
        return ((ViewGroup) container).getChildCount() > 0 && ((ViewGroup) container).getChildAt(0) instanceof SurfaceView;
    }

    /** Opens the care screen as the home card does, and waits for the live picture to join. */
    private Activity openCareFromHomeCard() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card is present only after the home page has loaded, so the test waits for it
        // instead of looking it up at once.
        Screen.waitFor(() -> main.findViewById(R.id.fl_nurse_instant) != null);
        main.findViewById(R.id.fl_nurse_instant).performClick();
        // peek leaves the intent queued so the get below can take it.
        Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CareforInstantActivity.class.getName(), intent.getComponent().getClassName());
        // The care screen is built from the exact intent the card sent, extras included.
        Activity care = Robolectric.buildActivity(CareforInstantActivity.class, intent).setup().get();
        // Returning only after the join keeps later engine assertions from racing the connection.
        Screen.waitFor(CareVideoJobTest::inChannel);
        return care;
    }

    @Test
    public void homeCardOpensCareMomentsThatPlayOnTheDevice() throws Exception {
        grantCameraAndMicrophone();
        Activity care = openCareFromHomeCard();
        // The live picture joins the device's channel as the member, receive-only.
        RtcEngine engine = RtcEngine.current();
        // The channel is keeper_ followed by the SN with its YESEN_ prefix removed; an SN of
        // YESEN_ABC, for example, joins keeper_ABC.
        assertEquals("keeper_" + sn.replace("YESEN_", ""), engine.getChannelName());
        assertEquals(account.uid, engine.getUid());
        // Both local streams are muted, so the member only watches.
        assertTrue(engine.isLocalVideoMuted() && engine.isLocalAudioMuted());

        // The moments list shows those recorded by now (yesterday's at any hour, today's once the first
        // is recorded); tapping the first one pushes it to the device.
        ExpandableListView list = care.findViewById(R.id.expand_list);
        Screen.waitFor(() -> list.getExpandableListAdapter().getGroupCount() >= 1);
        assertTrue(Screen.texts(care.getWindow().getDecorView()).contains("有人进入房间"));
        QueryCareMomentApi.QueryCareMomentModel.DataBeanModel moment =
                (QueryCareMomentApi.QueryCareMomentModel.DataBeanModel) list.getExpandableListAdapter().getChild(0, 0);
        // Counted before the tap because the backend is shared by the class and earlier tests may
        // already have pushed to this device.
        int pushed = backend.deviceOf(MOBILE).momentPushes.size();
        // Flat position 1 is the first child of group 0 while that group is expanded (position 0
        // is the group header), which is the moment read just above.
        list.performItemClick(null, 1, 0);
        Screen.waitFor(() -> backend.deviceOf(MOBILE).momentPushes.size() == pushed + 1);
        // The push names the moment by its id, as a string.
        assertEquals(String.valueOf(moment.getId()), backend.deviceOf(MOBILE).momentPushes.get(pushed));

        // The answer names the device's channel, the one the page is in; the device then streams the
        // moment: the page plays it in its player and tells the device to start.
        Screen.waitFor(() -> engine.getCalls().stream().filter(c -> c.startsWith("joinChannel")).count() == 2);
        List<String> calls = engine.getCalls();
        assertTrue(calls.get(calls.size() - 1).contains(engine.getChannelName()));
        View player = care.findViewById(R.id.view_player);
        // No picture until the device joins.
        assertFalse(showsVideo(player));
        // Simulates the device entering the channel with a uid the screen accepts.
        engine.raiseUserJoined(deviceUid);
        Screen.waitFor(() -> backend.deviceOf(MOBILE).momentPushes.size() == pushed + 2);
        assertTrue(showsVideo(player));
        // The second push tells the device to start: the id, the word start and 0, so an id of 42,
        // for example, gives "42 start 0".
        assertEquals(moment.getId() + " start 0", backend.deviceOf(MOBILE).momentPushes.get(pushed + 1));
    }

    @Test
    public void cameraAngleAndVideoCallFromTheLivePicture() throws Exception {
        grantCameraAndMicrophone();
        Activity care = openCareFromHomeCard();
        // Read before the taps; the waits below compare later reads against it.
        StandInState.Device before = backend.deviceOf(MOBILE);
        View left = care.findViewById(R.id.ib_direction_left);
        left.performClick();
        // One left tap moves lr by 10 downward.
        Screen.waitFor(() -> backend.deviceOf(MOBILE).lr == before.lr - 10);
        // The button is disabled while the move is handled and must be enabled again within 300 ms
        // of idle time.
        Screen.waitFor(() -> !left.isEnabled());
        Screen.idleFor(300);
        assertTrue(left.isEnabled());
        care.findViewById(R.id.ib_direction_up).performClick();
        // Up moves ud by 5, a different step from the horizontal 10.
        Screen.waitFor(() -> backend.deviceOf(MOBILE).ud == before.ud + 5);

        // The video call leaves the live picture and opens the call with a fresh token.
        care.findViewById(R.id.tv_video_call).performClick();
        Screen.waitFor(() -> shadowOf(care).peekNextStartedActivity() != null);
        // The live picture's channel is left before the call screen starts.
        assertFalse(inChannel());
        Intent intent = shadowOf(care).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the call screen can be paused, stopped and destroyed later, as
        // when the user returns to the care page.
        ActivityController<VideoCallActivity> callScreen = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        Activity call = callScreen.get();
        Screen.idleFor(100);
        RtcEngine engine = RtcEngine.current();
        assertTrue(engine.isInChannel());
        // The call joins exactly the channel and token carried in the intent, under the member's
        // uid.
        assertEquals(intent.getStringExtra("ChannelName"), engine.getChannelName());
        assertEquals(intent.getStringExtra("YOUR_AGORA_TOKEN"), engine.getToken());
        assertEquals(account.uid, engine.getUid());

        // The device answers: its picture replaces the waiting animation; hanging up leaves the channel.
        engine.raiseUserJoined(deviceUid);
        Screen.idleFor(100);
        assertTrue(showsVideo(call.findViewById(R.id.video_call_remote_view)));
        // The connecting label is hidden once the device's picture is in.
        assertEquals(View.GONE, call.findViewById(R.id.tv_connecting).getVisibility());

        // Tapping the small picture swaps the two pictures; tapping again swaps them back.
        ViewGroup remote = call.findViewById(R.id.video_call_remote_view);
        ViewGroup local = call.findViewById(R.id.local_video_view_container);
        View device = remote.getChildAt(0);
        View own = local.getChildAt(0);
        // Each tap on the small container moves the device's view and the member's view into each
        // other's container; two taps restore them.
        Screen.tap(local);
        assertEquals(local, device.getParent());
        assertEquals(remote, own.getParent());
        Screen.tap(local);
        assertEquals(remote, device.getParent());
        assertEquals(local, own.getParent());

        // The voice switch stops the device's video and shows the avatar instead; the video switch undoes it.
        TextView switchCall = call.findViewById(R.id.tv_switch_call);
        assertEquals(View.VISIBLE, remote.getVisibility());
        // Voice mode mutes only the device's video, hides the remote container and shows the
        // avatar; a second tap reverses all three.
        Screen.tap(call.findViewById(R.id.btn_switch_voice_call));
        assertTrue(engine.isRemoteVideoMuted(deviceUid));
        assertEquals(View.GONE, remote.getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.riv_user_avatar).getVisibility());
        assertEquals("切换视频通话", switchCall.getText().toString());
        Screen.tap(call.findViewById(R.id.btn_switch_voice_call));
        assertFalse(engine.isRemoteVideoMuted(deviceUid));
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.riv_user_avatar).getVisibility());
        assertEquals("切换语音通话", switchCall.getText().toString());
        // Hanging up leaves the channel and finishes the call screen.
        call.findViewById(R.id.btn_video_call).performClick();
        assertFalse(engine.isInChannel());
        assertTrue(call.isFinishing());

        // Back on the live picture: the sound button still answers and a care moment plays again.
        callScreen.pause().stop().destroy();
        Screen.tap(care.findViewById(R.id.ll_video_volume));
        ExpandableListView list = care.findViewById(R.id.expand_list);
        Screen.waitFor(() -> list.getExpandableListAdapter().getGroupCount() >= 1);
        list.performItemClick(null, 1, 0);
        Screen.waitFor(CareVideoJobTest::inChannel);
    }

    @Test
    public void aTouchOnADirectionButtonPansOnce() throws Exception {
        grantCameraAndMicrophone();
        Activity care = openCareFromHomeCard();
        int lr = backend.deviceOf(MOBILE).lr;
        View left = care.findViewById(R.id.ib_direction_left);
        // A real down and up 50 ms apart, instead of performClick, checks that the whole touch
        // sends one pan rather than one per event.
        long down = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Screen.idleFor(100);
        Screen.waitForRequests();
        // Exactly one step of 10 to the left.
        assertEquals(lr - 10, backend.deviceOf(MOBILE).lr);
    }

    @Test
    public void offlineMenuTapKeepsTheMomentsListInStep() throws Exception {
        grantCameraAndMicrophone();
        Activity care = openCareFromHomeCard();
        ExpandableListView list = care.findViewById(R.id.expand_list);
        Screen.waitFor(() -> list.getExpandableListAdapter().getGroupCount() >= 1);
        // A null active network is read as offline.
        shadowOf((ConnectivityManager) care.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RecyclerView) care.findViewById(R.id.rv_nurse)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(care.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // The list view follows the emptied groups: its next layout reads no old rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void refusedPermissionGivesNoCall() throws Exception {
        // No grant here: the care page toasts at once about the permissions, yet still joins its
        // receive-only channel.
        Activity care = Robolectric.buildActivity(CareforInstantActivity.class).setup().get();
        assertEquals("请将摄像头/录音权限打开", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(CareVideoJobTest::inChannel);
        care.findViewById(R.id.tv_video_call).performClick();
        // The call button asks for permissions through the activity; the request is answered by
        // hand below with both denied.
        Screen.waitFor(() -> shadowOf(care).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(care).getLastRequestedPermission();
        care.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Screen.idleFor(100);
        // Drains every started intent; each may only be implicit (no component), so neither the
        // call nor any other screen was opened.
        for (Intent started; (started = shadowOf(care).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        // The refusal also takes the page out of its channel.
        assertFalse(inChannel());

        // Started some other way, the call screen still refuses without both permissions.
        ShadowToast.reset();
        // Any channel and token will do: the refusal comes before they are used.
        Intent intent = new Intent().putExtra("ChannelName", "keeper_x").putExtra("YOUR_AGORA_TOKEN", "t");
        // Destroyed so the null check below shows the call screen created no engine.
        RtcEngine.destroy();
        Activity call = Robolectric.buildActivity(VideoCallActivity.class, intent).setup().get();
        assertEquals("请将摄像头/录音权限打开", ShadowToast.getTextOfLatestToast());
        assertNull(RtcEngine.current());
        Screen.tap(call.findViewById(R.id.btn_switch_camera)); // no engine: the tap does nothing
        // Without an engine the screen stays open.
        assertFalse(call.isFinishing());
    }

    @Test
    public void offlineDeviceAndExpiredLogin() throws Exception {
        grantCameraAndMicrophone();
        Activity care = openCareFromHomeCard();
        // Now offline, so the next pan command gets the device-offline toast from the backend's
        // answer.
        backend.setDeviceOnline(sn, false);
        care.findViewById(R.id.ib_direction_down).performClick();
        Screen.waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));

        // A token the backend no longer takes: the push is refused and the page sends to the login.
        int pushed = backend.deviceOf(MOBILE).momentPushes.size();
        // The backend no longer accepts this token, so the push is refused.
        MMKVUtils.get().setString("LoginToken", "expired");
        ExpandableListView list = care.findViewById(R.id.expand_list);
        list.performItemClick(null, 1, 0);
        Screen.waitFor(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was pushed to the device.
        assertEquals(pushed, backend.deviceOf(MOBILE).momentPushes.size());
    }

    @Test
    public void videoTabTestPlayerAndPicturePreview() throws Exception {
        // The 视频 tab of the home screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The video tab's hint text is shown once the home screen has loaded.
        Screen.waitFor(() -> Screen.texts(main.getWindow().getDecorView()).contains("在“护理”页点击视频，即可与家人视频通话"));

        Activity player = Robolectric.buildActivity(TestRtcPlayerActivity.class).setup().get();
        assertTrue(showsVideo(player.findViewById(R.id.view_player)));
        // The test player builds its engine with the literal app id string YOUR_AGORA_APP_ID.
        assertEquals("YOUR_AGORA_APP_ID", RtcEngine.current().getAppId());
        // A second player is built and stopped; stopping must leave the channel.
        Robolectric.buildActivity(TestRtcPlayerActivity.class).setup().stop();
        assertTrue(RtcEngine.current().getCalls().contains("leaveChannel()"));

        List<String> images = new ArrayList<>();
        // Twelve image URLs under the backend's uploads path, numbered from 7001.
        for (int i = 0; i < 12; i++) {
            images.add(backend.getBaseUrl() + "uploads/sample_moment_" + (7001 + i) + ".png");
        }
        // Opened at index 4, the page shows its position counted from one, out of 12.
        PreviewPictureActivity.start(main, images, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        assertTrue(Screen.texts(preview.getWindow().getDecorView()).contains("5/12"));
        // An empty list starts nothing.
        PreviewPictureActivity.start(main, new ArrayList<>());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

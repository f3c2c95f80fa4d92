package com.belriria.keeperclient;

import static com.belriria.keeperclient.LoginJobTest.login;
import static com.belriria.keeperclient.LoginJobTest.loginPage;
import static com.belriria.keeperclient.LoginJobTest.open;
import static com.belriria.keeperclient.LoginJobTest.page;
import static com.belriria.keeperclient.LoginJobTest.str;
import static com.belriria.keeperclient.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState;
import com.belriria.keeperclient.ui.activity.ConfigWifiActivity;
import com.belriria.keeperclient.ui.activity.CreateGuardianActivity;
import com.belriria.keeperclient.ui.activity.CreateNurseActivity;
import com.belriria.keeperclient.ui.activity.GuideActivity;
import com.belriria.keeperclient.ui.activity.InviteCodeBindDeviceActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PictureCropActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SelectPictureActivity;
import com.belriria.keeperclient.ui.activity.SetLoginPasswordActivity;
import com.belriria.keeperclient.ui.activity.SetRoleActivity;
import com.belriria.keeperclient.ui.fragment.RegisterFragment;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.google.mlkit.vision.face.FaceDetector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 10: signing up, then setting up the cared-for person or joining by invite code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /**
     * One backend serves every test and the static chooseRole helper, and each test uses a
     * different mobile number.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start(0);
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static void waitToast(String text) throws Exception {
        // Polls until the newest toast reads exactly text; used where the toast follows a network
        // reply rather than appearing at once.
        Screen.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A one-slot array lets the lambda store the intent it finds, as a lambda captures only
        // effectively final locals; each poll takes one intent off the shadow's started-activity
        // queue.
        Intent[] next = new Intent[1];
        Screen.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0], type);
    }

    static void tapItem(Activity activity, int listId, int position) {
        // Screen.idleFor(100) runs first so the list has laid out its rows; position indexes
        // laid-out child views, not adapter items.
        Screen.idleFor(100);
        Screen.tap(((ViewGroup) Screen.top(activity).findViewById(listId)).getChildAt(position));
    }

    @Test
    public void signUpFromTheGuide() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Screen.tap(guide.findViewById(R.id.tv_register));
        // The guide's register button started RegisterLoginActivity, which is opened with that
        // intent and searched for RegisterFragment's view.
        RegisterLoginActivity activity = open(shadowOf(guide).getNextStartedActivity(), RegisterLoginActivity.class);
        View root = page(activity, RegisterFragment.class);
        type(root, R.id.et_phone_number, "13700000010");
        TextView getCode = root.findViewById(R.id.tv_get_sms_code);
        Screen.tap(getCode);
        // After the send toast, the button is expected to be disabled and show a countdown whose
        // text ends in " s".
        waitToast(str(R.string.send_sms_code));
        assertTrue(!getCode.isEnabled() && getCode.getText().toString().endsWith(" s"));
        // The code is read back from the backend, which records the last code it sent to each
        // number.
        type(root, R.id.et_sms_code, backend.lastCode("13700000010"));
        ((CheckBox) root.findViewById(R.id.cb_tick)).setChecked(true);
        Screen.tap(root.findViewById(R.id.tv_next_step));

        SetLoginPasswordActivity password = next(activity, SetLoginPasswordActivity.class);
        type(password.getWindow().getDecorView(), R.id.pet_login_password, "reg001");
        type(password.getWindow().getDecorView(), R.id.pet_repeat_login_password, "reg001");
        Screen.tap(password.findViewById(R.id.tv_finish_register));
        CreateNurseActivity nurse = next(password, CreateNurseActivity.class);
        // Finishing registration already logs the user in: the token and member id in MMKV must
        // match the backend's for the new account.
        assertEquals(backend.tokenOf("13700000010"), MMKVUtils.get().getString("LoginToken", ""));
        assertEquals(backend.account("13700000010").memberId, MMKVUtils.get().getInt("MemberId", 0));

        Screen.tap(nurse.findViewById(R.id.ll_create_protected_person));
        // The cared-for entry opens the role screen with type 1, and its first checkbox starts
        // checked.
        Intent role = shadowOf(nurse).getNextStartedActivity();
        assertEquals(SetRoleActivity.class.getName(), role.getComponent().getClassName());
        assertEquals(1, role.getIntExtra("type", 0));
        assertTrue(((CheckBox) open(role, SetRoleActivity.class).findViewById(R.id.cb_first)).isChecked());

        assertEquals(CreateNurseActivity.class.getName(),
                login(loginPage(), "13700000010", "reg001", false).getComponent().getClassName());
    }

    @Test
    public void signUpChecks() throws Exception {
        RegisterLoginActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        View root = page(activity, RegisterFragment.class);
        TextView getCode = root.findViewById(R.id.tv_get_sms_code);
        // With an empty number the tap only toasts the mobile hint.
        Screen.tap(getCode);
        assertEquals(str(R.string.input_mobile_hint), ShadowToast.getTextOfLatestToast());
        // Clearing toasts lets assertNull below prove that the short number raised none, only the
        // inline error hint.
        ShadowToast.reset();
        type(root, R.id.et_phone_number, "1370000");
        Screen.tap(getCode);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_error_hint).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_phone_number, "13800138000");
        Screen.tap(getCode);
        // For a number the backend already has, the refusal toast appears, the button stays
        // enabled and no code is recorded for that number.
        waitToast("该号码已注册");
        assertTrue(getCode.isEnabled());
        assertNull(backend.lastCode("13800138000"));

        // Each row is mobile, SMS code and the toast expected on next with the clause unticked;
        // the rows run in order, each fixing the previous fault, e.g. a three-digit code fails
        // where the six-digit one passes and stops at the clause.
        String[][] cases = {
                {"", "", str(R.string.input_mobile_hint)},
                {"1370000", "", str(R.string.input_mobile_format_error)},
                {"13700000011", "", str(R.string.input_sms_code_hint)},
                {"13700000011", "123", str(R.string.input_sms_code_error_hint)},
                {"13700000011", "123456", str(R.string.tick_clause)},
        };
        for (String[] c : cases) {
            type(root, R.id.et_phone_number, c[0]);
            type(root, R.id.et_sms_code, c[1]);
            Screen.tap(root.findViewById(R.id.tv_next_step));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) root.findViewById(R.id.cb_tick)).setChecked(true);
        Screen.tap(root.findViewById(R.id.tv_next_step));
        waitToast("验证码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent intent = new Intent().putExtra("mobile", "13700000011").putExtra("code", "123456");
        // SetLoginPasswordActivity is built directly with mobile and code extras to test its own
        // checks: an empty password, then two entries that differ.
        SetLoginPasswordActivity password = Robolectric.buildActivity(SetLoginPasswordActivity.class, intent).setup().get();
        Screen.tap(password.findViewById(R.id.tv_finish_register));
        assertEquals(str(R.string.input_login_password_hint), ShadowToast.getTextOfLatestToast());
        type(password.getWindow().getDecorView(), R.id.pet_login_password, "reg001");
        type(password.getWindow().getDecorView(), R.id.pet_repeat_login_password, "reg002");
        Screen.tap(password.findViewById(R.id.tv_finish_register));
        assertEquals(str(R.string.login_password_differ), ShadowToast.getTextOfLatestToast());
    }

    /** Logs a new account in; picks the role on the screen CreateNurseActivity opens for the entry. */
    static <T extends Activity> T chooseRole(String mobile, int entry, Class<T> then) throws Exception {
        // A ready account with a known password lets this helper skip sign-up and go straight to
        // login.
        backend.addAccount(mobile, "pass01");
        CreateNurseActivity nurse = open(login(loginPage(), mobile, "pass01", false), CreateNurseActivity.class);
        Screen.tap(nurse.findViewById(entry));
        SetRoleActivity role = open(shadowOf(nurse).getNextStartedActivity(), SetRoleActivity.class);
        Screen.tap(role.findViewById(R.id.tv_finish_set));
        // Finishing with no role selected is refused before any request is made.
        assertEquals("请选择角色关系", ShadowToast.getTextOfLatestToast());
        // Row 1 of the role list is picked; the wait holds until the backend stores that role for
        // the account, then next opens the screen type passed as then.
        tapItem(role, R.id.rv_select_role, 1);
        Screen.tap(role.findViewById(R.id.tv_finish_set));
        Screen.waitFor(() -> "女儿".equals(backend.account(mobile).role));
        return next(role, then);
    }

    /** Serves one picture to the picker, as the media store would. */
    public static final class Media extends ContentProvider {
        /**
         * Set by choosePicture before each pick; static because Robolectric creates the provider
         * instance itself.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column is served, whatever projection, selection or sort is asked for,
            // so each query yields path as the only row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture of the size chosen in the picker, cropped, then checked for faces. */
    static void choosePicture(CreateGuardianActivity guardian, int width, int height, Rect... faces) throws Exception {
        choosePicture(guardian, false, width, height, faces);
    }

    /** As above; when the crop fails, the crop screen answers with its error. */
    static void choosePicture(CreateGuardianActivity guardian, boolean cropFails, int width, int height, Rect... faces) throws Exception {
        // The file name holds only the width, so pictures of equal width share one file; the test
        // later looks for photo_640.jpg after the failed crop.
        File file = new File(guardian.getCacheDir(), "photo_" + width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the requested size is written as JPEG, giving the picker and
            // cropper a real file.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.path = file.getPath();
        // The rectangles queued here decide which faces the check reports, not the blank picture's
        // content.
        FaceDetector.setNextFacesForTest(faces);
        // Clearing toasts first means the final wait can only end on a toast from this pick.
        ShadowToast.reset();
        Screen.tap(guardian.findViewById(R.id.tv_add_avatar));
        Intent pick = shadowOf(guardian).getNextStartedActivity();
        SelectPictureActivity select = open(pick, SelectPictureActivity.class);
        Screen.waitFor(() -> ((ViewGroup) select.findViewById(R.id.rv_select_picture)).getChildCount() > 0);
        tapItem(select, R.id.rv_select_picture, 0);
        // The picker's result code and intent are delivered to the guardian screen through its
        // shadow, which then starts the crop screen.
        shadowOf(guardian).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent crop = shadowOf(guardian).getNextStartedActivity();
        if (cropFails) {
            // A result code of -2 with the save-error text in the error extra is delivered without
            // running PictureCropActivity.
            shadowOf(guardian).receiveResult(crop, -2, new Intent().putExtra("error", str(R.string.picture_crop_error_save)));
        } else {
            PictureCropActivity cropper = open(crop, PictureCropActivity.class);
            // The cropper finishes on its own; its result is read only once isFinishing turns
            // true.
            Screen.waitFor(cropper::isFinishing);
            shadowOf(guardian).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }
        // Every pick ends in a toast, either a face-check message or the upload success, so any
        // toast marks the end of the flow.
        Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Under NATIVE graphics, as the start command runs, so the face check decodes a real file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createTheCaredForPerson() throws Exception {
        // Registers Media under the media authority so the picker's query reaches it, and grants
        // image read permission before the picker opens.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        CreateGuardianActivity guardian = chooseRole("13700000020", R.id.ll_create_protected_person, CreateGuardianActivity.class);
        View next = guardian.findViewById(R.id.tv_next_step);
        Screen.tap(next);
        assertEquals(str(R.string.upload_picture_hint), ShadowToast.getTextOfLatestToast());

        // The first call differs from the final successful one in both picture size and face box;
        // the no-face, two-face and failed-crop calls each get their own toast.
        choosePicture(guardian, 320, 240, new Rect(100, 60, 200, 180));
        assertEquals("请上传被护理人头像图片，帮助机器识别", ShadowToast.getTextOfLatestToast());
        choosePicture(guardian, 640, 480);
        assertEquals("请上传带有被护理人的人脸头像图片，帮助机器识别", ShadowToast.getTextOfLatestToast());
        choosePicture(guardian, 640, 480, new Rect(100, 60, 200, 180), new Rect(300, 60, 400, 180));
        assertEquals("请上传只有一个人脸的被护理人头像图片，帮助机器识别", ShadowToast.getTextOfLatestToast());
        choosePicture(guardian, true, 640, 480); // the crop fails: the picture as chosen is checked and kept
        assertEquals("请上传带有被护理人的人脸头像图片，帮助机器识别", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(guardian.getCacheDir(), "photo_640.jpg").exists());
        choosePicture(guardian, 640, 480, new Rect(250, 100, 390, 280));
        waitToast("上传成功");

        // The form is checked field by field, role, name, gender and age in that order, each tap
        // of next toasting the hint for the first empty field.
        Screen.tap(next);
        assertEquals(str(R.string.select_role_hint), ShadowToast.getTextOfLatestToast());
        Screen.tap(guardian.findViewById(R.id.sb_select_role));
        tapItem(guardian, R.id.rv_select_role, 1);
        // The role is confirmed in a dialog through tv_confirm, while gender below uses
        // tv_ui_confirm.
        Screen.tap(Screen.dialog().findViewById(R.id.tv_confirm));
        Screen.tap(next);
        assertEquals(str(R.string.input_name_hint), ShadowToast.getTextOfLatestToast());
        type(guardian.getWindow().getDecorView(), R.id.ret_input_name, "张桂兰");
        Screen.tap(next);
        assertEquals(str(R.string.select_gender_hint), ShadowToast.getTextOfLatestToast());
        Screen.tap(guardian.findViewById(R.id.sb_gender));
        tapItem(guardian, R.id.rv_select_list, 1);
        Screen.tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        Screen.tap(next);
        assertEquals(str(R.string.input_age_hint), ShadowToast.getTextOfLatestToast());
        type(guardian.getWindow().getDecorView(), R.id.ret_input_age, "80");
        Screen.tap(next);
        // With every field filled, next leads to ConfigWifiActivity.
        next(guardian, ConfigWifiActivity.class);

        StandInState.Guarder saved = backend.guarderOf("13700000020");
        // Name, role, sex and age are read back from the backend's saved record; row 1 of the
        // gender list gave sex 1.
        assertEquals("张桂兰 妈妈 1 80", saved.name + " " + saved.role + " " + saved.sex + " " + saved.age);
        assertEquals(saved.image, MMKVUtils.get().getString("ImageAvatar", ""));
        // The avatar URL stored in MMKV equals the backend's, and the upload named by its last
        // path segment holds bytes.
        assertTrue(backend.upload(saved.image.substring(saved.image.lastIndexOf('/') + 1)).bytes.length > 0);
    }

    @Test
    public void joinByInviteCode() throws Exception {
        // chooseRole with the invite-code entry ends on InviteCodeBindDeviceActivity.
        Activity invite = chooseRole("13700000030", R.id.ll_invite_code, InviteCodeBindDeviceActivity.class);
        View bind = invite.findViewById(R.id.tv_bind_device);
        Screen.tap(bind);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        type(invite.getWindow().getDecorView(), R.id.ret_input_invite_code, "ZZZZZZ");
        // The backend refuses an unknown code with a toast; the accepted code binds a device and
        // opens MainActivity.
        Screen.tap(bind);
        waitToast("邀请码无效");
        type(invite.getWindow().getDecorView(), R.id.ret_input_invite_code, "K8J2Q6");
        Screen.tap(bind);
        next(invite, MainActivity.class);
        // The device bound to the account is expected to carry this serial.
        assertEquals("YESEN_8C1F64A2B7E0", backend.deviceOf("13700000030").sn);
    }
}

/*
 * Shows each bottom dialog from a freshly set-up activity through its Builder, idles the main
 * looper so the lists lay out, then clicks rows and the confirm or step buttons as a user would.
 * Listener calls are written into a local list, so each assertion checks both what was handed over
 * and in what order. Toasts and isShowing show the refusals and whether the dialog closed, and
 * Screen supplies the latest dialog, its texts and the taps.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.http.api.BottomMenuItemModel;
import com.belriria.keeperclient.http.api.SleepQualitySubjectModel;
import com.belriria.keeperclient.ui.dialog.BottomHorizontalMenuDialog;
import com.belriria.keeperclient.ui.dialog.BottomSleepQualitySubjectDialog;
import com.belriria.keeperclient.ui.dialog.BottomVerticalBluetoothDialog;
import com.belriria.keeperclient.ui.dialog.BottomVerticalMenuDialog;
import com.hjy.bluetooth.HBluetooth;
import com.hjy.bluetooth.entity.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** First-commit dialogs driven through the base: BaseDialog.Builder, BaseAdapter and its item clicks. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void bottomMenuShowsItemsAndHandsTheChosenOne() {
        // setup() takes the activity through create, start and resume, so a dialog has a window to
        // attach to.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        new BottomHorizontalMenuDialog.Builder(activity)
                .setList("爸爸", "妈妈", "自定义")
                .setAutoDismiss(false)
                .setListener((BottomHorizontalMenuDialog.OnListener<String>) (dialog, position, data) ->
                        chosen.add(position + ":" + data))
                .show();
        // Without this idle the RecyclerView has not laid out its rows, and getChildAt below would
        // return null.
        Screen.idleFor(100);
        Dialog dialog = Screen.dialog();
        // Texts come in layout order: the header's three labels first, then one per list row.
        assertEquals(Arrays.asList("取消", "选择角色", "确定", "爸爸", "妈妈", "自定义"),
                Screen.texts(dialog.getWindow().getDecorView()));

        // Confirm before any choice: a hint, no answer
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("请至少选择1项", ShadowToast.getTextOfLatestToast());
        // The custom placeholder is not a choice either
        RecyclerView list = dialog.findViewById(R.id.rv_select_role);
        // Child 2 is the third row. It only toasts its own label and selects nothing, so the next
        // confirm still refuses and no listener call is made.
        list.getChildAt(2).performClick();
        assertEquals("自定义", ShadowToast.getTextOfLatestToast());
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("请至少选择1项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chosen.size());

        // Row 1 gives position 1 and data 妈妈. With auto dismiss off, the listener fires but the
        // dialog stays up.
        list.getChildAt(1).performClick();
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals(Arrays.asList("1:妈妈"), chosen);
        assertTrue(dialog.isShowing());

        // With the default auto dismiss, only a confirmed choice closes the dialog
        new BottomHorizontalMenuDialog.Builder(activity).setList("爸爸")
                .setListener((BottomHorizontalMenuDialog.OnListener<String>) (d, position, data) ->
                        chosen.add(position + ":" + data))
                .show();
        Screen.idleFor(100);
        dialog = Screen.dialog();
        // The first dialog left the same hint as the latest toast, so without the reset the next
        // assertion would pass even if no toast were shown.
        ShadowToast.reset();
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("请至少选择1项", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((RecyclerView) dialog.findViewById(R.id.rv_select_role)).getChildAt(0).performClick();
        // Picking a row alone does not close the dialog; only the confirm after it does.
        assertTrue(dialog.isShowing());
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals(Arrays.asList("1:妈妈", "0:爸爸"), chosen);
        // A null here means the confirmed dialog was dismissed.
        assertNull(Screen.dialog());
    }

    @Test
    public void bottomListsWithDefaultAutoDismissHandTheRowOnConfirm() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Object> chosen = new ArrayList<>();
        // One row with menu id 7; the listener records that id, so chosen becomes [7].
        new BottomVerticalMenuDialog.Builder(activity)
                .setList(Arrays.asList(new BottomMenuItemModel(7, "", "妈妈", "13800138001")))
                .setListener((BottomVerticalMenuDialog.OnListener<BottomMenuItemModel>) (dialog, position, data) ->
                        chosen.add(data.getMenuId()))
                .show();
        Screen.idleFor(100);
        Dialog dialog = Screen.dialog();
        ((RecyclerView) dialog.findViewById(R.id.rv_privilege_move)).getChildAt(0).performClick();
        assertTrue(dialog.isShowing());
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals(Arrays.asList(7), chosen);
        assertNull(Screen.dialog());

        // Clears the registered devices so the bluetooth dialog lists only the one registered
        // next; the reset at the end leaves none behind for other tests.
        HBluetooth.reset();
        BluetoothDevice device = HBluetooth.registerDevice("YESEN_BT0001", "AA:BB:CC:00:00:01");
        // This builder gets no list; its row 0 is expected to be the device registered above.
        new BottomVerticalBluetoothDialog.Builder(activity)
                .setListener((BottomVerticalBluetoothDialog.OnListener<BluetoothDevice>) (d, position, data) ->
                        chosen.add(data))
                .show();
        Screen.idleFor(100);
        dialog = Screen.dialog();
        ((RecyclerView) dialog.findViewById(R.id.rv_privilege_move)).getChildAt(0).performClick();
        assertTrue(dialog.isShowing());
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        // chosen still holds the earlier 7, so the device is appended after it.
        assertEquals(Arrays.asList(7, device), chosen);
        assertNull(Screen.dialog());
        HBluetooth.reset();
    }

    @Test
    public void sleepQuestionnaireWithDefaultAutoDismissStaysOpenUntilConfirmed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<SleepQualitySubjectModel> subjects = new ArrayList<>();
        // Four subjects, each with two answers whose second argument is 0 for the first and 1 for
        // the second.
        for (int i = 0; i < 4; i++) {
            SleepQualitySubjectModel subject = new SleepQualitySubjectModel();
            subject.setSubjectTitle("题目" + i);
            subject.setSubjects(Arrays.asList(new SleepQualitySubjectModel.SubjectModel("无", 0, false),
                    new SleepQualitySubjectModel.SubjectModel("有", 1, false)));
            subjects.add(subject);
        }
        List<String> scores = new ArrayList<>();
        new BottomSleepQualitySubjectDialog.Builder(activity)
                .setList(subjects)
                .setListener((BottomSleepQualitySubjectDialog.OnListener<Object>) (d, dayScore, score) ->
                        scores.add(dayScore + ":" + score))
                .show();
        Screen.idleFor(100);
        Dialog dialog = Screen.dialog();
        RecyclerView answers = dialog.findViewById(R.id.rv_sleep_quality_subject);
        answers.getChildAt(1).performClick();
        assertTrue(dialog.isShowing());
        // Next and back both keep the dialog open, and back returns to the first subject.
        Screen.tap(dialog.findViewById(R.id.tv_next_step));
        assertTrue(dialog.isShowing());
        Screen.tap(dialog.findViewById(R.id.tv_pre_step));
        assertTrue(dialog.isShowing());
        // Starting from the first subject, each pass answers the second row (1) and steps on,
        // ending on the fourth subject.
        for (int i = 0; i < 3; i++) {
            Screen.idleFor(100);
            answers.getChildAt(1).performClick();
            Screen.tap(dialog.findViewById(R.id.tv_next_step));
        }
        Screen.idleFor(100);
        answers.getChildAt(0).performClick();
        assertTrue(dialog.isShowing());
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        // Trace: subjects one to three score 1 each and the fourth 0, for a total of 3. The first
        // value is the third subject's answer, 1.
        assertEquals(Arrays.asList("1:3"), scores);
        assertNull(Screen.dialog());
    }
}

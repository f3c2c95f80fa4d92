package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.ui.dialog.BottomHorizontalMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A first-commit dialog driven through the base: BaseDialog.Builder, BaseAdapter and its item clicks. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void bottomMenuShowsItemsAndHandsTheChosenOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        new BottomHorizontalMenuDialog.Builder(activity)
                .setList("爸爸", "妈妈", "自定义")
                .setAutoDismiss(false)
                .setListener((BottomHorizontalMenuDialog.OnListener<String>) (dialog, position, data) ->
                        chosen.add(position + ":" + data))
                .show();
        Screen.idleFor(100);
        Dialog dialog = Screen.dialog();
        assertEquals(Arrays.asList("取消", "选择角色", "确定", "爸爸", "妈妈", "自定义"),
                Screen.texts(dialog.getWindow().getDecorView()));

        // Confirm before any choice: a hint, no answer
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("请至少选择1项", ShadowToast.getTextOfLatestToast());
        // The custom placeholder is not a choice either
        RecyclerView list = dialog.findViewById(R.id.rv_select_role);
        list.getChildAt(2).performClick();
        assertEquals("自定义", ShadowToast.getTextOfLatestToast());
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("请至少选择1项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chosen.size());

        list.getChildAt(1).performClick();
        Screen.tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals(Arrays.asList("1:妈妈"), chosen);
        assertTrue(dialog.isShowing());

        new BottomHorizontalMenuDialog.Builder(activity).setList("爸爸").show();
        Screen.idleFor(100);
        ((RecyclerView) Screen.dialog().findViewById(R.id.rv_select_role)).getChildAt(0).performClick();
        assertNull(Screen.dialog());
    }
}

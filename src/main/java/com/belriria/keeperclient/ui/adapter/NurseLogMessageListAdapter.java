/*
 * Renders log message cards, each with a time, a colored status badge and a body text that can be
 * folded to four lines. Binding first sets the full body, then waits for the next pre-draw, when
 * the TextView has a layout, to fold long bodies. expandText builds the folded form ending in the
 * EXPAND marker. collapseText builds the full form ending in the COLLAPSE marker. A tap on either
 * marker calls the other method, so the two states toggle back and forth. Row selection works by
 * position: a tap on a new row is committed when no listener is set or when the listener accepts
 * it.
 */
package com.belriria.keeperclient.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.NurseLogMessageApi;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.widget.DottedLineView;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 护工日志消息列表适配器
 */
public final class NurseLogMessageListAdapter extends AppAdapter<NurseLogMessageApi.NurseLogMessageModel.MessageListModel> implements BaseAdapter.OnItemClickListener {
    private OnNavigationListener mNavigationListener;
    // 选中位置
    private int mSelectedPosition = 0;

    public NurseLogMessageListAdapter(@NonNull Context context) {
        super(context);
        // Registering itself makes row taps reach onItemClick below.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public NurseLogMessageListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * 获取选中位置
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // 刷新数据
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置导航条目选中监听
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }

    /**
     * {@link OnItemClickListener}
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A tap on the row that is already selected is ignored, and the listener is not consulted.
        if (mSelectedPosition == position) {
            return;
        }
        if (mNavigationListener == null) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // With a listener set, the selection moves only when it returns true; false leaves
        // mSelectedPosition unchanged and skips the rebind.
        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        private final AppCompatTextView tvTime;
        private final AppCompatTextView tvStatus;
        private final AppCompatTextView tvContent;
        private final DottedLineView linearView;
        /**
         * These marker texts are appended to the body, and their lengths fix where the color and
         * click spans start, counted back from the end of the built text.
         */
        private static final String COLLAPSE = "收起";
        private static final String EXPAND = "展开";

        private ViewHolder() {
            super(R.layout.item_nurse_log_message);
            tvTime = findViewById(R.id.tv_time);
            tvStatus = findViewById(R.id.tv_status);
            tvContent = findViewById(R.id.tv_content);
            linearView = findViewById(R.id.linear);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            NurseLogMessageApi.NurseLogMessageModel.MessageListModel item = getItem(position);
            tvTime.setText(DateUtils.convertDate(item.getUpdateTime()));
            // 给状态设置颜色与文字
            String messageType = item.getMessageType();
            // The type string must match exactly: "push_notice" and "danger_notice" each get their
            // own badge, and any other value, including null, falls through to the gray system
            // badge.
            if (TextUtils.equals("push_notice", messageType)) {
                tvStatus.setTextColor(getColor(R.color.brand_cyan));
                tvStatus.setBackgroundResource(R.drawable.radius_1_cyan_shape);
                tvStatus.setText("日常提示");
            }else if(TextUtils.equals("danger_notice", messageType)){
                tvStatus.setTextColor(getColor(R.color.brand_red));
                tvStatus.setBackgroundResource(R.drawable.radius_1_red_shape);
                tvStatus.setText("重要预警");
            }else{
                tvStatus.setTextColor(getColor(R.color.gray_font));
                tvStatus.setBackgroundResource(R.drawable.radius_1_gray_shape);
                tvStatus.setText("系统提示");
            }

            String messageContent = item.getMessageContent();
            tvContent.setText(messageContent);
            // 判断消息内容的长度
            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) linearView.getLayoutParams();
            int length = messageContent.length();
            LogUtils.info("Length: " + length);
            // The height is bucketed by character count, not by measured lines. For example, a
            // 35-character message falls into the middle bucket and gets 45dp, converted to pixels
            // by AutoSizeUtils.
            if (length < 20) {
                layoutParams.height = AutoSizeUtils.dp2px(getContext(), 25);
            } else if (length < 50) {
                layoutParams.height = AutoSizeUtils.dp2px(getContext(), 45);
            } else {
                layoutParams.height = AutoSizeUtils.dp2px(getContext(), 70);
            }
            // 重新设置布局
            linearView.setLayoutParams(layoutParams);

            // Folding needs tvContent.getLayout(), which is ready only after measure and layout,
            // so it waits for the next pre-draw. The listener removes itself first so it runs once
            // per bind, and returning true lets that frame draw.
            tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    expandText(messageContent);
                    return true;
                }
            });
        }

        /**
         * When the current layout has more than four lines, replaces the text with its first three
         * lines plus a shortened fourth line that leaves room for EXPAND; shorter text is left as
         * it is. Any failure, such as a layout that is not yet available, is only logged, and the
         * text stays unchanged.
         */
        private void expandText(final String content) {
            try {
                Layout layout = tvContent.getLayout();
                // 只有行数超过四行的才需要特殊处理
                if (layout.getLineCount() > 4) {
                    TextPaint paint = tvContent.getPaint();
                    CharSequence text = tvContent.getText();
                    // 获取第四行的起始索引
                    int lineStartIndex = layout.getLineStart(3);
                    // Only the fourth line (index 3) is cut. getLineVisibleEnd leaves out trailing
                    // whitespace, so the piece measured is the part actually drawn.
                    CharSequence sub = text.subSequence(lineStartIndex, layout.getLineVisibleEnd(3));
                    // 计算 展开 两个字符的宽度
                    float collapseWidth = paint.measureText(EXPAND);
                    // 使用省略号让第四行原文字留出 展开 两个字的空间
                    CharSequence ellipsize = TextUtils.ellipsize(sub, paint, tvContent.getWidth() - collapseWidth, TextUtils.TruncateAt.END);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    // Everything after the fourth line is dropped from the shown text. The full
                    // body survives only in the content parameter, which the click span passes on.
                    spannableStringBuilder.append(text.subSequence(0, lineStartIndex)).append(ellipsize).append(EXPAND);
                    // Each span range counts back EXPAND.length() from the end, so it covers
                    // exactly the appended marker.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF04C29C), spannableStringBuilder.length() - EXPAND.length(),
                            spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // 展开的点击事件
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Tapping EXPAND shows the whole body again through collapseText.
                            collapseText(content);
                        }
                    }, spannableStringBuilder.length() - EXPAND.length(), spannableStringBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // 展开 的样式设置
                    spannableStringBuilder.setSpan(new UnderlineSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            //去掉下划线的高亮显示
                            ds.setColor(0xFF04C29C);
                        }
                    }, spannableStringBuilder.length() - EXPAND.length(), spannableStringBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // 使点击文字有效
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    tvContent.setText(spannableStringBuilder);
                }
            } catch (Exception e) {
                LogUtils.err(e.toString());
            }
        }

        /**
         * Shows the full body followed by COLLAPSE. A tap on COLLAPSE calls expandText, which
         * folds the text again using the layout of this full text.
         */
        private void collapseText(final String content) {
            try {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(content).append(COLLAPSE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF04C29C),
                        spannableStringBuilder.length() - COLLAPSE.length(), spannableStringBuilder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // 收起的点击事件
                spannableStringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // By the time of the tap, the full text has already been laid out,
                                // so expandText can read the layout directly, without a pre-draw
                                // wait.
                                expandText(content);
                            }
                        }, spannableStringBuilder.length() - COLLAPSE.length(), spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // 收起 的样式设置
                spannableStringBuilder.setSpan(new UnderlineSpan() {
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                //去掉下划线的高亮显示
                                ds.setColor(0xFF04C29C);
                            }
                        }, spannableStringBuilder.length() - COLLAPSE.length(), spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(spannableStringBuilder);
            } catch (Exception e) {
                LogUtils.err(e.toString());
            }
        }
    }
}

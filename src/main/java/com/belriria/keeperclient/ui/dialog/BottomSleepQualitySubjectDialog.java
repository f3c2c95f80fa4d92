/*
 * Runs a sleep quality questionnaire in a bottom dialog, one subject at a time, with the subject's
 * answers shown in a single-choice list. setList must run first, since it loads the subject list
 * that every step button reads. Tapping an answer records its score for the current subject. The
 * next and previous buttons move subjectIndex, rebuild the answer list and toggle which step
 * buttons show. Confirm sums the recorded scores and reports them, together with the third
 * subject's score, to the listener. After setList, a one-shot layout listener caps the answer
 * list's height at three quarters of the screen.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.SleepQualitySubjectModel;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

public final class BottomSleepQualitySubjectDialog {

    public interface OnListener<T> {
        /**
         * 选择了
         */
        void onSelected(BaseDialog dialog, int dayScore, T score);

        /**
         * 点击了取消
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    /**
     * Acts as the adapter's item click listener and as the answer list's layout listener, and
     * serves as the Runnable that adjusts the list height.
     */
    public static final class Builder extends BaseDialog.Builder<Builder> implements BaseAdapter.OnItemClickListener, View.OnLayoutChangeListener, Runnable {

        private final TextView mCancelView;
        private final TextView mNextStepView;
        private final TextView mPreStepView;
        private final TextView mConfirmView;
        private final RecyclerView mRecyclerView;
        private final SubjectAnswerAdapter mAdapter;
        private final TextView mSubjectTitleView;
        private final TextView mCounterView;
        /**
         * Holds at most one score per subject, where scores[i] belongs to subject i, and runs only
         * up to the current subject.
         */
        private final List<Integer> scores = new ArrayList<>();
        private OnListener mListener;
        private boolean mAutoDismiss = true;
        /**
         * Zero-based position in data of the subject on screen; it starts at 0.
         */
        private int subjectIndex;
        private List data;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_bottom_sleep_quality_subject);
            setAnimStyle(R.style.BottomAnimStyle);
            mCancelView = findViewById(R.id.tv_cancel);
            mCounterView = findViewById(R.id.tv_counter);
            mNextStepView = findViewById(R.id.tv_next_step);
            mPreStepView = findViewById(R.id.tv_pre_step);
            mConfirmView = findViewById(R.id.tv_confirm);
            mSubjectTitleView = findViewById(R.id.tv_subject_title);
            mRecyclerView = findViewById(R.id.rv_sleep_quality_subject);
            setOnClickListener(mCancelView, mNextStepView, mPreStepView, mConfirmView);

            mAdapter = new SubjectAnswerAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);

        }

        @Override
        public Builder setGravity(int gravity) {
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(R.style.ScaleAnimStyle);
            }
            return super.setGravity(gravity);
        }

        public Builder setList(@StringRes int... ids) {
            List<String> data = new ArrayList<>(ids.length);
            for (int id : ids) {
                data.add(getString(id));
            }
            return setList(data);
        }

        public Builder setList(String... data) {
            return setList(Arrays.asList(data));
        }

        /**
         * Stores the subject list, drops any recorded scores and shows the subject at
         * subjectIndex, which is 0 on a fresh builder. The list must hold at least that many
         * SleepQualitySubjectModel elements.
         */
        public Builder setList(List data) {
            this.data = data;
            scores.clear();

            SleepQualitySubjectModel model = (SleepQualitySubjectModel) data.get(subjectIndex);
            mSubjectTitleView.setText(model.getSubjectTitle());
            List subjects = model.getSubjects();
            mAdapter.setData(subjects);

            // Waits for the next layout of the answer list so its measured height can be checked;
            // onLayoutChange then unregisters this listener.
            mRecyclerView.addOnLayoutChangeListener(this);
            return this;
        }

        public Builder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }


        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Every branch runs inside this try, so a runtime exception is logged here rather than
            // thrown out of the click handler.
            try {
                // With auto-dismiss on, cancel and an answered confirm close the dialog first; next
                // and previous step keep it open.
                if (mAutoDismiss && (view == mCancelView || view == mConfirmView && mAdapter.getSelectedPosition() != RecyclerView.NO_POSITION)) {
                    // Dismissal comes before the listener calls, so the callbacks receive a dialog
                    // that is already dismissed.
                    dismiss();
                }
                if (view == mCancelView) {
                    if (mListener == null) {
                        return;
                    }
                    mListener.onCancel(getDialog());
                } else if (view == mNextStepView) {
                    // A subject must have an answer chosen before moving on; NO_POSITION means nothing
                    // selected.
                    if (mAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
                        ToastUtils.showToast(String.format(
                                getString(R.string.subject_select_min_hint), 1));
                        return;
                    }
                    // For example, with four subjects, moving from index 2 to index 3 reaches
                    // data.size() - 1. Next is then hidden, and previous and confirm are shown.
                    subjectIndex++;
                    if (subjectIndex == data.size() - 1) {
                        mNextStepView.setVisibility(View.GONE);
                        mPreStepView.setVisibility(View.VISIBLE);
                        mConfirmView.setVisibility(View.VISIBLE);
                    } else {
                        mNextStepView.setVisibility(View.VISIBLE);
                        mPreStepView.setVisibility(View.VISIBLE);
                        mConfirmView.setVisibility(View.GONE);
                    }
                    // Clearing the selection makes the new subject start unanswered, which blocks
                    // next step until a new tap.
                    mAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
                    // The counter is one-based against a fixed total of four, so index 1 shows "2
                    // / 4".
                    mCounterView.setText((subjectIndex + 1) + " / 4");
                    mAdapter.removeItem(data.get(subjectIndex - 1));
                    SleepQualitySubjectModel model = (SleepQualitySubjectModel) data.get(subjectIndex);
                    mSubjectTitleView.setText(model.getSubjectTitle());
                    List subjects = model.getSubjects();
                    mAdapter.setData(subjects);
                } else if (view == mPreStepView) {
                    // Going back drops the scores of this subject and the ones after it; earlier
                    // subjects keep theirs.
                    scores.subList(subjectIndex, scores.size()).clear();
                    // Reaching index 0 hides previous step, because nothing comes before the first
                    // subject; confirm is hidden on every backward step.
                    subjectIndex--;
                    if (subjectIndex == 0) {
                        mNextStepView.setVisibility(View.VISIBLE);
                        mPreStepView.setVisibility(View.GONE);
                        mConfirmView.setVisibility(View.GONE);
                    } else {
                        mNextStepView.setVisibility(View.VISIBLE);
                        mPreStepView.setVisibility(View.VISIBLE);
                        mConfirmView.setVisibility(View.GONE);
                    }
                    // The earlier subject's score is still in scores, but its selection is
                    // cleared. Next step therefore needs a new tap, and onItemClick replaces that
                    // score.
                    mAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
                    mCounterView.setText((subjectIndex + 1) + " / 4");
                    mAdapter.removeItem(data.get(subjectIndex + 1));
                    SleepQualitySubjectModel model = (SleepQualitySubjectModel) data.get(subjectIndex);
                    mSubjectTitleView.setText(model.getSubjectTitle());
                    List subjects = model.getSubjects();
                    mAdapter.setData(subjects);
                } else if (view == mConfirmView) {
                    // Confirm needs an answer to the last subject, just as next step does. Without
                    // one, the dialog stays open, because the auto-dismiss check above also
                    // requires a selection.
                    if (mAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
                        ToastUtils.showToast(String.format(
                                getString(R.string.subject_select_min_hint), 1));
                        return;
                    }
                    // INVISIBLE hides the buttons but keeps the space they take, so the layout
                    // does not shift.
                    mPreStepView.setVisibility(View.INVISIBLE);
                    mNextStepView.setVisibility(View.INVISIBLE);
                    mConfirmView.setVisibility(View.INVISIBLE);
                    // Without a listener, confirm still hides the buttons but reports nothing.
                    if (mListener == null) {
                        return;
                    }
                    // Sum of the answer score kept for each subject, e.g. answers 2, 3 then 1 give 6.
                    int score = 0;
                    for (int item : scores) {
                        score += item;
                    }
                    // The third subject's score is reported separately as the day score; a list of
                    // fewer than three subjects throws and is caught below.
                    LogUtils.info("dayScore: " + scores.get(2) + ", score: " + score);
                    // For example, scores 2, 3, 1 and 4 give the listener a dayScore of 1 and a
                    // score of 10.
                    mListener.onSelected(getDialog(), scores.get(2), score);
                }
            } catch (Exception exception) {
                // Only the exception's string form is logged; the dialog stays in whatever state
                // the branch had reached.
                LogUtils.err(exception.toString());
            }

        }

        /**
         * With no listener set, a tap does nothing, so no score is recorded and no answer is shown
         * checked.
         */
        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            if (mListener == null) {
                return;
            }
            // The adapter's items are the current subject's answers, as passed to setData.
            SleepQualitySubjectModel.SubjectModel subjectModel = (SleepQualitySubjectModel.SubjectModel) mAdapter.getItem(position);
            LogUtils.info("position: " + subjectModel.getAnswer() + " - " + subjectModel.getScore() + " - " + subjectModel.isChecked());
            // A new answer replaces the subject's earlier one.
            scores.subList(subjectIndex, scores.size()).clear();
            // After the clear, the new score lands at index subjectIndex. For example, on subject
            // 2 with scores [2, 3, 4], a tap scoring 1 first clears to [2, 3] and then gives [2,
            // 3, 1].
            scores.add(subjectModel.getScore());
            // Rebinding checks only the tapped answer's box.
            mAdapter.setSelectedPosition(position);
        }

        /**
         * Runs once: the listener removes itself, then posts run so the height check happens after
         * this layout pass.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mRecyclerView.removeOnLayoutChangeListener(this);
            post(this);
        }

        @Override
        public void run() {
            // The screen height comes from ScreenUtils. Integer math divides before it multiplies,
            // so a 2400 px screen gives 2400 / 4 * 3 = 1800.
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            // 最大高度为屏幕高度的四分之三
            int maxHeight = ScreenUtils.getScreenSize(getContext())[1] / 4 * 3;
            // 如果 RecyclerView 的高度已经超过了最大高度
            if (mRecyclerView.getHeight() > maxHeight) {
                // The list is pinned to the cap so it scrolls inside the dialog instead of growing
                // past it. The params are reapplied only when they differ, which avoids a needless
                // relayout.
                if (layoutParams.height != maxHeight) {
                    layoutParams.height = maxHeight;
                    mRecyclerView.setLayoutParams(layoutParams);
                }
            } else {
                // A list that fits goes back to wrapping its content.
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mRecyclerView.setLayoutParams(layoutParams);
                }
            }

        }

        /**
         * Single-choice list of the current subject's answers. The choice is held in
         * mSelectedPosition rather than read from each answer's own checked flag.
         */
        private static final class SubjectAnswerAdapter extends AppAdapter<Object> {

            /**
             * NO_POSITION (-1) means no answer has been picked; the Builder's next and confirm
             * checks read this value.
             */
            private int mSelectedPosition = RecyclerView.NO_POSITION;

            private SubjectAnswerAdapter(Context context) {
                super(context);
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder passes its own item layout to the base class, so parent and viewType
                // are not used here.
                return new ViewHolder();
            }

            /**
             * Answers stack in a LinearLayoutManager's default vertical orientation.
             */
            @Override
            protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
                return new LinearLayoutManager(context);
            }

            public int getSelectedPosition() {
                return mSelectedPosition;
            }

            /**
             * notifyDataSetChanged rebinds every row, so the old checkbox clears and the new one
             * is checked.
             */
            public void setSelectedPosition(int position) {
                mSelectedPosition = position;
                notifyDataSetChanged();
            }

            private final class ViewHolder extends AppAdapter<Object>.ViewHolder {

                private final AppCompatTextView tvAnswer;
                private final AppCompatCheckBox cbAnswer;

                private ViewHolder() {
                    super(R.layout.item_sleep_quality_subject);
                    tvAnswer = findViewById(R.id.tv_answer);
                    cbAnswer = findViewById(R.id.cb_answer);
                }

                @Override
                public void onBindView(int position) {
                    SleepQualitySubjectModel.SubjectModel item = (SleepQualitySubjectModel.SubjectModel) getItem(position);

                    tvAnswer.setText(item.getAnswer());
                    // Each checkbox mirrors only mSelectedPosition, so at most one row is checked
                    // at a time.
                    cbAnswer.setChecked(mSelectedPosition == position);

                }
            }
        }
    }
}

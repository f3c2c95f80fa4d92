/*
 * Presents a list in the common dialog where taps mark rows and confirm returns the marked ones.
 * SelectAdapter keeps the chosen positions in a sorted set that the rows read to check their
 * boxes. The Builder forwards row taps to toggle. On confirm it collects the positions still
 * inside the data into a map from position to item. An empty choice keeps the dialog open and
 * reports null; otherwise autoDismiss runs and the map is delivered.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.BaseDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * 描述：选择对话框（单选或多选）
 */
public final class SelectDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final SelectAdapter mAdapter;

        @SuppressWarnings("rawtypes")
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_select);
            RecyclerView recyclerView = findViewById(R.id.rv_select_list);
            mAdapter = new SelectAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * 设置列表数据
         */
        public Builder setList(String... data) {
            return setList(Arrays.asList(data));
        }

        /**
         * Replaces the items but leaves the selected positions as they are; positions that now
         * fall past the data are dropped later by getSelectedData.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Builder setList(List data) {
            mAdapter.setData(data);
            return this;
        }

        /**
         * 设置为单选（默认多选）
         */
        public Builder setSingleSelect() {
            // Call this before setSelect to keep the last default given. Called after it, the
            // largest selected position is kept instead: setSelect(5, 2) followed by
            // setSingleSelect leaves 5, while the reverse order leaves 2.
            mAdapter.setSingleSelect(true);
            return this;
        }

        /**
         * 设置默认选中的位置（单选时只保留最后一个）
         */
        public Builder setSelect(int... positions) {
            mAdapter.setSelect(positions);
            return this;
        }

        /**
         * 设置对话框事件监听
         */
        @SuppressWarnings("rawtypes")
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Taps only mark rows; nothing reaches the listener until confirm.
            mAdapter.toggle(position);
        }

        @SuppressWarnings("unchecked")
        @SingleClick
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_ui_confirm) {
                // Built fresh on each confirm from the sorted set; as a HashMap, its iteration
                // order is not guaranteed to be ascending.
                HashMap<Integer, Object> data = mAdapter.getSelectedData();
                if (data.isEmpty()) {
                    // Nothing chosen: the dialog stays open and the listener gets null, so it can
                    // show its own hint.
                    if (mListener != null) {
                        mListener.onSelected(getDialog(), null);
                    }
                    return;
                }
                autoDismiss();
                if (mListener != null) {
                    mListener.onSelected(getDialog(), data);
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    public interface OnListener<T> {

        /**
         * 点击确定时回调
         *
         * @param dialog 对话框对象
         * @param data   选中的位置和数据；未选中任何一项时为 null
         */
        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    private static final class SelectAdapter extends AppAdapter<Object> {

        /**
         * Selected positions in ascending order; positions past the data are ignored when read.
         */
        private final TreeSet<Integer> mSelectSet = new TreeSet<>();

        private boolean mSingleSelect;

        private SelectAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private void setSingleSelect(boolean single) {
            mSingleSelect = single;
            // TreeSet.last is the largest position, not the one added most recently.
            if (single && mSelectSet.size() > 1) {
                Integer last = mSelectSet.last();
                mSelectSet.clear();
                mSelectSet.add(last);
            }
            notifyDataSetChanged();
        }

        private void setSelect(int... positions) {
            mSelectSet.clear();
            for (int position : positions) {
                // Negative positions are skipped, so setSelect(-1) just clears the choice.
                if (position < 0) {
                    continue;
                }
                if (mSingleSelect) {
                    // In single mode each accepted position replaces the previous one, so
                    // setSelect(2, 0, 5) leaves {5}; in multi mode it leaves {0, 2, 5}.
                    mSelectSet.clear();
                }
                mSelectSet.add(position);
            }
            notifyDataSetChanged();
        }

        private void toggle(int position) {
            if (mSingleSelect) {
                // A tap in single mode always selects; it never clears the choice.
                mSelectSet.clear();
                mSelectSet.add(position);
            } else if (!mSelectSet.remove(position)) {
                mSelectSet.add(position);
            }
            notifyDataSetChanged();
        }

        private boolean isSelected(int position) {
            return mSelectSet.contains(position);
        }

        private HashMap<Integer, Object> getSelectedData() {
            HashMap<Integer, Object> data = new HashMap<>();
            for (Integer position : mSelectSet) {
                // Positions at or beyond getCount() are left out: when getCount() is 3, a stored 4
                // is ignored.
                if (position < getCount()) {
                    data.put(position, getItem(position));
                }
            }
            return data;
        }

        private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

            private final TextView mTextView = findViewById(R.id.tv_select_text);
            private final CheckBox mCheckBox = findViewById(R.id.cb_select_check);

            private ViewHolder() {
                super(R.layout.item_select);
            }

            @Override
            public void onBindView(int position) {
                // String.valueOf shows any item through its toString, and a null item as "null".
                mTextView.setText(String.valueOf(getItem(position)));
                // Marks appear only on rebinding, which is why every change to the set above calls
                // notifyDataSetChanged.
                mCheckBox.setChecked(isSelected(position));
            }
        }
    }
}

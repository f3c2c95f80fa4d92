/*
 * Provides a dialog that remembers its content view, plus a generic builder that collects content,
 * size, gravity, animation, cancel flags and click listeners. The window and cancel setters store
 * their values and, once a dialog exists, apply them to it at once. create builds the dialog, as
 * do getDialog and show on first use. It sets content and flags, then writes the window attributes
 * through applyWindow and attaches the stored click listeners. Width, height and gravity that were
 * never set are derived in applyWindow from the animation and the content's layout params.
 * Subclasses pass their own type as B so chained setters keep it.
 */
package com.belriria.keeperclient.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.belriria.keeperclient.R;

/**
 * Dialog built by {@link Builder}; the builder holds the content view and its click listeners.
 */
public class BaseDialog extends AppCompatDialog {

    /**
     * Only the View overload updates this, so getContentView returns the last view passed through
     * it.
     */
    private View mContentView;

    public BaseDialog(Context context) {
        // Uses the app's default dialog theme.
        this(context, R.style.BaseDialogTheme);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Click on a view of the dialog's content, handed the dialog and the view.
     */
    public interface OnClickListener<V extends View> {

        void onClick(BaseDialog dialog, V view);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;

        /**
         * NO_GRAVITY means not set: the gravity then follows the animation (bottom sheets sit at
         * the bottom). -1 means no animation set.
         */
        private int mGravity = Gravity.NO_GRAVITY;
        private int mAnimStyle = -1;
        /**
         * Integer.MIN_VALUE marks width and height as unset; applyWindow then derives them, so a
         * real size must differ from it.
         */
        private int mWidth = Integer.MIN_VALUE;
        private int mHeight = Integer.MIN_VALUE;
        /**
         * Both flags default to true and are copied onto each dialog in create.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;

        /**
         * Listeners by view id, kept so create can attach them to every dialog it makes.
         */
        private SparseArray<BaseDialog.OnClickListener<? extends View>> mClickArray;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            // Inflated against a throwaway parent so the root's layout params are kept.
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        /**
         * Also works after the dialog exists: the new view replaces the content and the window
         * size is worked out again from its layout params.
         */
        public B setContentView(View view) {
            mContentView = view;
            if (mDialog != null) {
                mDialog.setContentView(view);
                applyWindow();
            }
            return (B) this;
        }

        public View getContentView() {
            return mContentView;
        }

        /**
         * Before the dialog exists the value is only stored; create applies it.
         */
        public B setAnimStyle(@StyleRes int id) {
            mAnimStyle = id;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        /**
         * For example, in a right-to-left layout END becomes LEFT.
         */
        public B setGravity(int gravity) {
            // Absolute gravity so START/END work as LEFT/RIGHT on the window.
            mGravity = Gravity.getAbsoluteGravity(gravity, mContext.getResources().getConfiguration().getLayoutDirection());
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        /**
         * Takes a pixel size or a LayoutParams constant such as MATCH_PARENT, copied to the window
         * attributes as given.
         */
        public B setWidth(int width) {
            mWidth = width;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            if (mDialog != null) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        public B setText(@IdRes int id, @StringRes int stringId) {
            return setText(id, getString(stringId));
        }

        public B setText(@IdRes int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return (B) this;
        }

        /**
         * The listener gets the dialog and the tapped view; it is attached when the dialog is made.
         */
        public <V extends View> B setOnClickListener(@IdRes int id, BaseDialog.OnClickListener<V> listener) {
            if (mClickArray == null) {
                mClickArray = new SparseArray<>();
            }
            // A second listener for the same id replaces the first.
            mClickArray.put(id, listener);
            if (mDialog != null) {
                attachClick(id, listener);
            }
            return (B) this;
        }

        /**
         * Routes clicks on these views to {@link #onClick(View)}.
         */
        public B setOnClickListener(@IdRes int... ids) {
            // Needs a content view; ids not found are skipped. Listeners set here live on the
            // views themselves, so they stay when create reuses the content view.
            for (int id : ids) {
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
            return (B) this;
        }

        public B setOnClickListener(View... views) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
            return (B) this;
        }

        @Override
        public void onClick(View view) {
            // Builders that register clicks override this.
        }

        public <V extends View> V findViewById(@IdRes int id) {
            if (mContentView == null) {
                throw new IllegalStateException("setContentView must come first");
            }
            return mContentView.findViewById(id);
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public String getString(@StringRes int id, Object... formatArgs) {
            return mContext.getString(id, formatArgs);
        }

        /**
         * The dialog, made on first call.
         */
        public BaseDialog getDialog() {
            // Later calls return the same dialog, while calling create directly always makes a new
            // one.
            if (mDialog == null) {
                create();
            }
            return mDialog;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        public BaseDialog show() {
            BaseDialog dialog = getDialog();
            // A second call while visible has no further effect.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return dialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public void post(Runnable runnable) {
            if (isShowing()) {
                // While showing, the task goes to the window's decor view; otherwise it goes to
                // the content view, and with neither it is not posted.
                mDialog.getWindow().getDecorView().post(runnable);
            } else if (mContentView != null) {
                mContentView.post(runnable);
            }
        }

        public void postDelayed(Runnable runnable, long delayMillis) {
            // Unlike post, this always uses the content view and posts nothing when there is none.
            if (mContentView != null) {
                mContentView.postDelayed(runnable, delayMillis);
            }
        }

        protected BaseDialog createDialog(Context context) {
            // Subclasses return their own dialog type; create then configures it like any other.
            return new BaseDialog(context);
        }

        public BaseDialog create() {
            if (mContentView == null) {
                throw new IllegalStateException("setContentView must come first");
            }
            // Each call makes a new dialog and replaces the one held, applying every setting
            // stored so far.
            mDialog = createDialog(mContext);
            // Content goes in first because applyWindow below reads its layout params.
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            applyWindow();
            if (mClickArray != null) {
                for (int i = 0; i < mClickArray.size(); i++) {
                    // Listeners stored before the dialog existed are attached now.
                    attachClick(mClickArray.keyAt(i), mClickArray.valueAt(i));
                }
            }
            return mDialog;
        }

        private void attachClick(int id, BaseDialog.OnClickListener<? extends View> listener) {
            // The view is looked up in the content view; an id not found there gets no listener.
            View view = mContentView.findViewById(id);
            if (view == null) {
                return;
            }
            BaseDialog.OnClickListener<View> l = (BaseDialog.OnClickListener<View>) listener;
            // mDialog is read when the click happens, so the listener gets whichever dialog the
            // builder holds at that time.
            view.setOnClickListener(v -> l.onClick(mDialog, v));
        }

        private void applyWindow() {
            Window window = mDialog.getWindow();
            if (window == null) {
                return;
            }
            boolean bottomSheet = mAnimStyle == R.style.BottomAnimStyle;
            // Example: setAnimStyle(R.style.BottomAnimStyle) with no gravity gives BOTTOM, so the
            // width below becomes MATCH_PARENT; any other or no animation gives CENTER.
            int gravity = mGravity != Gravity.NO_GRAVITY ? mGravity
                    : (bottomSheet ? Gravity.BOTTOM : Gravity.CENTER);
            int width = mWidth;
            int height = mHeight;
            // Null when there is no content view or it has no layout params; WRAP_CONTENT is then
            // used.
            ViewGroup.LayoutParams params = mContentView == null ? null : mContentView.getLayoutParams();
            if (width == Integer.MIN_VALUE) {
                // A dialog along the bottom edge spans the screen; otherwise the layout decides.
                width = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                        || (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                        ? ViewGroup.LayoutParams.MATCH_PARENT
                        : params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (height == Integer.MIN_VALUE) {
                // Height never depends on gravity, only on the content's layout params.
                height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = width;
            attributes.height = height;
            attributes.gravity = gravity;
            // -1 leaves the theme's window animation in place.
            if (mAnimStyle != -1) {
                attributes.windowAnimations = mAnimStyle;
            }
            // Width, height, gravity and animation are written back in one call.
            window.setAttributes(attributes);
        }
    }
}

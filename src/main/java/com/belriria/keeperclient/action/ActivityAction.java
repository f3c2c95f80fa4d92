package com.belriria.keeperclient.action;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * Gives any class with a context the startActivity helpers.
 */
public interface ActivityAction {

    Context getContext();

    /**
     * The activity behind the context, or null when the context does not wrap one.
     */
    default Activity getActivity() {
        Context context = getContext();
        // Each ContextWrapper is unwrapped in turn, so a wrapper around an activity still finds
        // that activity.
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A context that is neither an Activity nor a wrapper cannot lead to one, so the
            // search stops with null.
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    default void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * The bundle becomes the extras of the intent.
     */
    default void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(getContext(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    default void startActivity(Intent intent) {
        // With an activity, the intent joins that activity's task and takes no extra flags.
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
            return;
        }
        // Outside an activity there is no task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}

package com.belriria.keeperclient.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments; only the page on screen is resumed.
 */
public class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<F> mFragmentSet = new ArrayList<>();

    public FragmentPagerAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public FragmentPagerAdapter(FragmentManager manager) {
        // Pages off screen stay started but are never resumed.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public F getItem(int position) {
        // Position must be below getCount, or the list throws IndexOutOfBoundsException.
        return mFragmentSet.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentSet.size();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // After a restore the manager hands back its own instance; keep that one.
        mFragmentSet.set(position, (F) fragment);
        return fragment;
    }

    public void addFragment(F fragment) {
        // Fragments added after the pager has read the count need notifyDataSetChanged to show.
        mFragmentSet.add(fragment);
    }

    /**
     * Index of the first fragment of this class, or -1 when the class is null or not held.
     */
    public int getFragmentIndex(Class<? extends Fragment> clazz) {
        if (clazz != null) {
            for (int i = 0; i < mFragmentSet.size(); i++) {
                // Matches the exact class by name, so a subclass of clazz does not match.
                if (clazz.getName().equals(mFragmentSet.get(i).getClass().getName())) {
                    return i;
                }
            }
        }
        return -1;
    }
}

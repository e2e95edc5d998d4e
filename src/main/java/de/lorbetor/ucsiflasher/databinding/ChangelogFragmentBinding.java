/*
 * Wraps the view inflated from the changelog_fragment layout, whose root must be a FrameLayout,
 * and returns it from getRoot. Both inflate overloads end in bind, and bind is the only caller of
 * the private constructor, so every instance holds a non-null root.
 */
package de.lorbetor.ucsiflasher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import de.lorbetor.ucsiflasher.R;

public final class ChangelogFragmentBinding implements ViewBinding {
    private final FrameLayout rootView;

    private ChangelogFragmentBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ChangelogFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChangelogFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout's own root while still
        // taking layout parameters from parent; when attachToParent is true, parent must be
        // non-null or addView throws.
        View root = inflater.inflate(R.layout.changelog_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChangelogFragmentBinding bind(View rootView) {
        if (rootView != null) {
            return new ChangelogFragmentBinding((FrameLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }
}

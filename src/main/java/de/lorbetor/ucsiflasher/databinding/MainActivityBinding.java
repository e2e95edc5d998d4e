/*
 * Binds the main_activity layout, whose FrameLayout root also serves as the container field, so
 * container and rootView reference one view. bind needs no ID lookups, only a null check and a
 * cast.
 */
package de.lorbetor.ucsiflasher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import de.lorbetor.ucsiflasher.R;

public final class MainActivityBinding implements ViewBinding {
    public final FrameLayout container;
    private final FrameLayout rootView;

    private MainActivityBinding(FrameLayout rootView, FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root, not the parent; the
        // flag below decides attachment.
        View root = inflater.inflate(R.layout.main_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainActivityBinding bind(View rootView) {
        // A null root throws NullPointerException with the message "rootView"; a root that is not
        // a FrameLayout fails the cast with ClassCastException.
        if (rootView != null) {
            FrameLayout container = (FrameLayout) rootView;
            return new MainActivityBinding(container, container);
        }
        throw new NullPointerException("rootView");
    }
}

/*
 * Binds the version_select_fragment layout, whose ConstraintLayout root contains a RecyclerView
 * found by the listView ID. inflate builds the tree and calls bind, which returns an object only
 * when that list exists, so listView is never null in a constructed binding.
 */
package de.lorbetor.ucsiflasher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lorbetor.ucsiflasher.R;

public final class VersionSelectFragmentBinding implements ViewBinding {
    /**
     * The root itself, assigned by bind from the same cast view as rootView.
     */
    public final ConstraintLayout frameLayout;
    public final RecyclerView listView;
    private final ConstraintLayout rootView;

    private VersionSelectFragmentBinding(ConstraintLayout rootView, ConstraintLayout frameLayout, RecyclerView listView) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.listView = listView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static VersionSelectFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VersionSelectFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.version_select_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VersionSelectFragmentBinding bind(View rootView) {
        // The cast comes before the lookup, so a non-null root that is not a ConstraintLayout
        // fails here even if the list exists.
        ConstraintLayout frameLayout = (ConstraintLayout) rootView;
        RecyclerView listView = ViewBindings.findChildViewById(rootView, R.id.listView);
        if (listView != null) {
            return new VersionSelectFragmentBinding(frameLayout, frameLayout, listView);
        }
        // With a single required view there is no id tracking; the message uses R.id.listView
        // directly.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.listView)));
    }
}

/*
 * Binds one recyclerview_item_row layout: its ConstraintLayout root plus an info button and four
 * text views found by ID. inflate creates the row from the layout resource and passes it to bind,
 * which constructs the object only after all five lookups succeed, so every child field is
 * non-null.
 */
package de.lorbetor.ucsiflasher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lorbetor.ucsiflasher.R;

public final class RecyclerviewItemRowBinding implements ViewBinding {
    public final Button btnInfo;
    public final ConstraintLayout frameLayout2;
    private final ConstraintLayout rootView;
    public final TextView textView;
    public final TextView textView5;
    public final TextView tvFirmwareVersion;
    public final TextView tvVersionStatus;

    private RecyclerviewItemRowBinding(ConstraintLayout rootView, Button btnInfo, ConstraintLayout frameLayout2, TextView textView, TextView textView5, TextView tvFirmwareVersion, TextView tvVersionStatus) {
        this.rootView = rootView;
        this.btnInfo = btnInfo;
        this.frameLayout2 = frameLayout2;
        this.textView = textView;
        this.textView5 = textView5;
        this.tvFirmwareVersion = tvFirmwareVersion;
        this.tvVersionStatus = tvVersionStatus;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static RecyclerviewItemRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerviewItemRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the row's own root; passing parent
        // still gives that root the parent's layout parameters.
        View root = inflater.inflate(R.layout.recyclerview_item_row, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerviewItemRowBinding bind(View rootView) {
        // id tracks the ID being searched so the exception names the first missing view.
        int id = R.id.btnInfo;
        Button btnInfo = ViewBindings.findChildViewById(rootView, R.id.btnInfo);
        if (btnInfo != null) {
            // The cast happens only after btnInfo is found, so a root of another type surfaces
            // here as ClassCastException, while a missing btnInfo is reported before the cast is
            // tried.
            ConstraintLayout frameLayout2 = (ConstraintLayout) rootView;
            id = R.id.textView;
            // From here on a failed lookup leaves id at that view's ID; for example, a missing
            // tvFirmwareVersion stops the chain with id equal to R.id.tvFirmwareVersion.
            TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
            if (textView != null) {
                id = R.id.textView5;
                TextView textView5 = ViewBindings.findChildViewById(rootView, R.id.textView5);
                if (textView5 != null) {
                    id = R.id.tvFirmwareVersion;
                    TextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, R.id.tvFirmwareVersion);
                    if (tvFirmwareVersion != null) {
                        id = R.id.tvVersionStatus;
                        TextView tvVersionStatus = ViewBindings.findChildViewById(rootView, R.id.tvVersionStatus);
                        if (tvVersionStatus != null) {
                            // The root is passed twice, once as root and once as frameLayout2.
                            return new RecyclerviewItemRowBinding(frameLayout2, btnInfo, frameLayout2, textView, textView5, tvFirmwareVersion, tvVersionStatus);
                        }
                    }
                }
            }
        }
        // getResourceName converts the stored id into its resource name for the exception message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Binds the flasher_fragment layout, whose ConstraintLayout root holds two buttons, a progress bar
 * and nine text views that callers reach through public final fields. inflate builds the tree from
 * the layout resource and passes it to bind, which looks up each child by ID in a fixed order. The
 * object is constructed only once all twelve lookups succeed, so callers can rely on every child
 * field being non-null; a layout lacking any of these IDs makes bind throw instead.
 */
package de.lorbetor.ucsiflasher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lorbetor.ucsiflasher.R;

public final class FlasherFragmentBinding implements ViewBinding {
    /**
     * The child fields are final and set once by the constructor, so a binding always reflects the
     * views found when bind ran; picking up a different view tree requires another call to bind.
     */
    public final Button buttonLoadFirmware;
    public final Button buttonUpdate;
    public final ProgressBar progressBarFirmwareUpdate;
    private final ConstraintLayout rootView;
    public final TextView textView;
    public final TextView textView2;
    public final TextView textView22;
    public final TextView textView3;
    public final TextView textViewBootloaderVersion;
    public final TextView textViewErrorMessage;
    public final TextView textViewInfo;
    public final TextView tvVersion;
    public final TextView tvVersionStatus;

    /**
     * Private, so bind is its only caller; every argument except rootView has passed a null check
     * there before this runs.
     */
    private FlasherFragmentBinding(ConstraintLayout rootView, Button buttonLoadFirmware, Button buttonUpdate, ProgressBar progressBarFirmwareUpdate, TextView textView, TextView textView2, TextView textView22, TextView textView3, TextView textViewBootloaderVersion, TextView textViewErrorMessage, TextView textViewInfo, TextView tvVersion, TextView tvVersionStatus) {
        this.rootView = rootView;
        this.buttonLoadFirmware = buttonLoadFirmware;
        this.buttonUpdate = buttonUpdate;
        this.progressBarFirmwareUpdate = progressBarFirmwareUpdate;
        this.textView = textView;
        this.textView2 = textView2;
        this.textView22 = textView22;
        this.textView3 = textView3;
        this.textViewBootloaderVersion = textViewBootloaderVersion;
        this.textViewErrorMessage = textViewErrorMessage;
        this.textViewInfo = textViewInfo;
        this.tvVersion = tvVersion;
        this.tvVersionStatus = tvVersionStatus;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes no parent, so the root is not attached and receives no layout parameters from a
     * parent.
     */
    public static FlasherFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlasherFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so the inflater returns the layout root rather than
        // the parent, which is what bind expects; attachment happens below only when requested.
        View root = inflater.inflate(R.layout.flasher_fragment, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * bind inflates nothing; it only searches the given view's subtree, and the cast to
     * ConstraintLayout happens in the final constructor call, so a root of another type fails with
     * ClassCastException only after all lookups succeed.
     */
    public static FlasherFragmentBinding bind(View rootView) {
        // id is updated before each lookup so that, if any check fails, it still holds the ID of
        // the view that was not found.
        int id = R.id.buttonLoadFirmware;
        // Lookup order decides which ID a failure reports: if both buttonUpdate and tvVersion are
        // missing, the chain stops with id equal to R.id.buttonUpdate, and the message names only
        // that view.
        Button buttonLoadFirmware = ViewBindings.findChildViewById(rootView, R.id.buttonLoadFirmware);
        if (buttonLoadFirmware != null) {
            id = R.id.buttonUpdate;
            Button buttonUpdate = ViewBindings.findChildViewById(rootView, R.id.buttonUpdate);
            if (buttonUpdate != null) {
                id = R.id.progressBarFirmwareUpdate;
                ProgressBar progressBarFirmwareUpdate = ViewBindings.findChildViewById(rootView, R.id.progressBarFirmwareUpdate);
                if (progressBarFirmwareUpdate != null) {
                    id = R.id.textView;
                    TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
                    if (textView != null) {
                        id = R.id.textView2;
                        TextView textView2 = ViewBindings.findChildViewById(rootView, R.id.textView2);
                        if (textView2 != null) {
                            id = R.id.textView22;
                            TextView textView22 = ViewBindings.findChildViewById(rootView, R.id.textView22);
                            if (textView22 != null) {
                                id = R.id.textView3;
                                TextView textView3 = ViewBindings.findChildViewById(rootView, R.id.textView3);
                                if (textView3 != null) {
                                    id = R.id.textViewBootloaderVersion;
                                    TextView textViewBootloaderVersion = ViewBindings.findChildViewById(rootView, R.id.textViewBootloaderVersion);
                                    if (textViewBootloaderVersion != null) {
                                        id = R.id.textViewErrorMessage;
                                        TextView textViewErrorMessage = ViewBindings.findChildViewById(rootView, R.id.textViewErrorMessage);
                                        if (textViewErrorMessage != null) {
                                            id = R.id.textViewInfo;
                                            TextView textViewInfo = ViewBindings.findChildViewById(rootView, R.id.textViewInfo);
                                            if (textViewInfo != null) {
                                                id = R.id.tvVersion;
                                                TextView tvVersion = ViewBindings.findChildViewById(rootView, R.id.tvVersion);
                                                if (tvVersion != null) {
                                                    id = R.id.tvVersionStatus;
                                                    TextView tvVersionStatus = ViewBindings.findChildViewById(rootView, R.id.tvVersionStatus);
                                                    // This is the last check; reaching the constructor
                                                    // means all twelve lookups returned non-null views.
                                                    if (tvVersionStatus != null) {
                                                        // Arguments follow the constructor's field order;
                                                        // reordering either list silently swaps views of the
                                                        // same type.
                                                        return new FlasherFragmentBinding((ConstraintLayout) rootView, buttonLoadFirmware, buttonUpdate, progressBarFirmwareUpdate, textView, textView2, textView22, textView3, textViewBootloaderVersion, textViewErrorMessage, textViewInfo, tvVersion, tvVersionStatus);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The root's resources resolve id to its full resource name, so a missing textViewInfo
        // yields a message with that name instead of a bare integer.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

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

/**
 * Binds flasher_fragment; every one of the twelve child views is required, and binding fails on
 * the first one absent from the layout.
 */
public final class FlasherFragmentBinding implements ViewBinding {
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

    public static FlasherFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlasherFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the parent only supplies layout params; when attachToParent is
        // true, parent must be non-null since addView is called on it.
        View inflate = inflater.inflate(R.layout.flasher_fragment, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Children are checked in a fixed order; the root is cast to ConstraintLayout only once all of
     * them are found.
     */
    public static FlasherFragmentBinding bind(View rootView) {
        // i is updated before each lookup so that, if any check fails, it still holds the ID of
        // the view that was not found.
        int i = R.id.buttonLoadFirmware;
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.buttonLoadFirmware);
        if (button != null) {
            i = R.id.buttonUpdate;
            Button button2 = (Button) ViewBindings.findChildViewById(rootView, R.id.buttonUpdate);
            if (button2 != null) {
                i = R.id.progressBarFirmwareUpdate;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBarFirmwareUpdate);
                if (progressBar != null) {
                    i = R.id.textView;
                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.textView);
                    if (textView != null) {
                        i = R.id.textView2;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.textView2);
                        if (textView2 != null) {
                            i = R.id.textView22;
                            // Local names drift from field names from here on: textView3 holds
                            // R.id.textView22, textView4 holds R.id.textView3, and so on.
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.textView22);
                            if (textView3 != null) {
                                i = R.id.textView3;
                                TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.textView3);
                                if (textView4 != null) {
                                    i = R.id.textViewBootloaderVersion;
                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewBootloaderVersion);
                                    if (textView5 != null) {
                                        i = R.id.textViewErrorMessage;
                                        TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewErrorMessage);
                                        if (textView6 != null) {
                                            i = R.id.textViewInfo;
                                            TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewInfo);
                                            if (textView7 != null) {
                                                i = R.id.tvVersion;
                                                TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvVersion);
                                                if (textView8 != null) {
                                                    i = R.id.tvVersionStatus;
                                                    TextView textView9 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvVersionStatus);
                                                    if (textView9 != null) {
                                                        // Arguments follow the constructor's field order, so
                                                        // textView3 lands in textView22 and textView4 in
                                                        // textView3; reordering either list silently swaps
                                                        // views of the same type.
                                                        return new FlasherFragmentBinding((ConstraintLayout) rootView, button, button2, progressBar, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9);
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
        // Reached only when a lookup returned null; getResourceName turns the ID into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}

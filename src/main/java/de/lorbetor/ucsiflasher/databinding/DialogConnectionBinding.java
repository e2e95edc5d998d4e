/*
 * Binds the dialog_connection layout: bind treats the inflated root as a ConstraintLayout and
 * looks up the progress bar and two text views beneath it by ID. inflate builds the tree from the
 * layout resource and hands it to bind, so both paths yield the same fully populated object or
 * throw.
 */
package de.lorbetor.ucsiflasher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lorbetor.ucsiflasher.R;

public final class DialogConnectionBinding implements ViewBinding {
    /**
     * Holds the same object as rootView, because bind passes the cast root for both constructor
     * arguments.
     */
    public final ConstraintLayout linearLayout8;
    public final ProgressBar progressBar2;
    private final ConstraintLayout rootView;
    public final TextView textView26;
    public final TextView textViewMessage;

    private DialogConnectionBinding(ConstraintLayout rootView, ConstraintLayout linearLayout8, ProgressBar progressBar2, TextView textView26, TextView textViewMessage) {
        this.rootView = rootView;
        this.linearLayout8 = linearLayout8;
        this.progressBar2 = progressBar2;
        this.textView26 = textView26;
        this.textViewMessage = textViewMessage;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogConnectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogConnectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so parent only supplies layout parameters; the flag below
        // decides whether the root is really added, which requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_connection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogConnectionBinding bind(View rootView) {
        // The cast runs before any lookup, so a root of another type fails here with
        // ClassCastException even if every child exists.
        ConstraintLayout linearLayout8 = (ConstraintLayout) rootView;
        // id always holds the ID currently being searched, so the exception below names the first
        // missing view.
        int id = R.id.progressBar2;
        // Each lookup runs only after the previous view was found, so a missing progressBar2 stops
        // the search before textView26 is queried.
        ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, R.id.progressBar2);
        if (progressBar2 != null) {
            id = R.id.textView26;
            TextView textView26 = ViewBindings.findChildViewById(rootView, R.id.textView26);
            if (textView26 != null) {
                id = R.id.textViewMessage;
                TextView textViewMessage = ViewBindings.findChildViewById(rootView, R.id.textViewMessage);
                if (textViewMessage != null) {
                    return new DialogConnectionBinding(linearLayout8, linearLayout8, progressBar2, textView26, textViewMessage);
                }
            }
        }
        // getResourceName turns the numeric ID into its resource name, so the message names the
        // view rather than showing a number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

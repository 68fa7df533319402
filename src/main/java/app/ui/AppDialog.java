/*
 * Wraps an AlertDialog around an inflated custom layout that holds one text view and confirm and
 * cancel buttons, configured through chainable setters that return this. The constructor inflates
 * the layout, builds the dialog and wires both button clicks at once, so later setters only change
 * visibility, text and the stored callbacks. Each click passes this wrapper to the stored
 * ResultCallback, which lets the callback call dismiss(). Title and message write to the same text
 * view, so whichever is set last is the text shown. show() only displays the dialog already built
 * in the constructor.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.res.ThemeIds;
import app.base.utils.WidgetIds;
import app.callbacks.ResultCallback;

/**
 * Builder-style wrapper around {@link androidx.appcompat.app.AlertDialog} with a custom layout,
 * a text view and two buttons.
 */

public class AppDialog {
    private androidx.appcompat.app.AlertDialog dialog;
    private View contentView;
    private Button confirmButton;
    private Button cancelButton;
    private Activity activity;
    private ResultCallback confirmListener;
    private ResultCallback cancelListener;

    public AppDialog(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view is attached only when setView hands it to the
        // dialog.
        contentView = layoutInflater.inflate(ThemeIds.dialogLayoutId, null);
        // create() builds the dialog without showing it; show() displays it later.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).create();
        confirmButton = contentView.findViewById(WidgetIds.confirmButton);
        dialog.setView(contentView);
        // Listeners are wired once here and read the callback fields at click time, so callbacks
        // set later still take effect.
        confirmButton.setOnClickListener((View view) -> {
            onConfirmClicked(view);
        });
        cancelButton = contentView.findViewById(WidgetIds.cancelButton);
        cancelButton.setOnClickListener((View view) -> {
            onCancelClicked(view);
        });
    }

    private void setTitle(String title) {
        // Uses the same dialogText view as setMessageView, so a title and a message overwrite each
        // other.
        TextView titleTextView = contentView.findViewById(WidgetIds.dialogText);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
    }

    private void setMessageView(String message) {
        TextView messageTextView = contentView.findViewById(WidgetIds.dialogText);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(message);
    }

    private void setCancelButton(String text, ResultCallback cancelListener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        this.cancelListener = cancelListener;
    }

    private void setConfirmButton(String text, ResultCallback confirmListener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
        this.confirmListener = confirmListener;
    }

    /**
     * Expects confirmListener to have been set through setConfirmButtonRes before the confirm
     * button is clicked.
     */
    private void onConfirmClicked(View view) {
        confirmListener.onResult(this);
    }

    /**
     * Expects cancelListener to have been set through setCancelButtonRes, setCancelButtonText or
     * setDismissButton before a cancel click.
     */
    private void onCancelClicked(View view) {
        cancelListener.onResult(this);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Lets the back button and touches outside the dialog cancel it.
     */
    public AppDialog enableDefaults() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        return this;
    }

    public AppDialog setDismissButton(int text) {
        // The callback receives this wrapper and dismisses it, so the cancel button simply closes
        // the dialog with the given label.
        setCancelButtonText(activity.getString(text), (AppDialog dialog) -> {
            dialog.dismiss();
        });
        return this;
    }

    public AppDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AppDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public AppDialog setMessageRes(int messageRes) {
        setMessageView(activity.getString(messageRes));
        return this;
    }

    public AppDialog setMessage(String message) {
        setMessageView(message);
        return this;
    }

    public AppDialog setCancelButtonRes(int buttonTextRes, ResultCallback cancelListener) {
        setCancelButton(activity.getString(buttonTextRes), cancelListener);
        return this;
    }

    public AppDialog setCancelButtonText(String buttonText, ResultCallback cancelListener) {
        setCancelButton(buttonText, cancelListener);
        return this;
    }

    public AppDialog setConfirmButtonRes(int buttonTextRes, ResultCallback confirmListener) {
        setConfirmButton(activity.getString(buttonTextRes), confirmListener);
        return this;
    }

    public AppDialog setTitleText(String title) {
        setTitle(title);
        return this;
    }
}

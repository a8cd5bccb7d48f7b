/*
 * Runs the authentication screen for a transaction and, when asked, shows a dialog for picking a
 * directory server. onCreate reads the auth data from the intent and checks the shared transaction
 * state. If the transaction is gone, it hands off to onTransactionLost. Otherwise it starts an
 * AuthPresenter and either requests the version on a fresh launch or restores a saved version
 * response after recreation. showDirectoryServerDialog reports the OK choice or a cancel back to a
 * listener. dialogShowing and selectedDsIdentifier let the open dialog's response and selection
 * survive recreation through the saved bundle.
 */
package com.brirara.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.List;

/**
 * An Activity that runs the authentication flow and lets the user pick a directory server.
 */
public class AuthActivity extends BaseActivity {
    /**
     * Tag used for every Log call in this activity.
     */
    private static final String logTag = "AuthActivity";

    /**
     * Filled in onCreate from the "authData" intent extra and handed to presenter.start.
     */
    private AuthData authData;
    /**
     * Stays null when onCreate returns early because the transaction was lost, which is why
     * onDestroy checks it.
     */
    private AuthPresenter presenter;

    /**
     * Holds the dialog most recently built by showDirectoryServerDialog, so onDestroy can dismiss
     * it.
     */
    private AlertDialog dialog;
    /**
     * True from just before the dialog is shown until OK with a selection, Cancel, or a cancel
     * event. While it is true, onSaveInstanceState stores the DS response and the selection.
     */
    private boolean dialogShowing = false;
    /**
     * Identifier of the server whose button state last changed. It is saved and restored across
     * recreation to pre-check the matching button, and it is cleared only when OK completes.
     */
    private String selectedDsIdentifier;

    // UI Code to show the supported directory servers
    void showDirectoryServerDialog(final Activity activity, final List<DirectoryServerItem> directoryServerItems, final AuthPresenter.AuthListener listener) {
        // Each item needs an entry in the service's directoryServerEntries map, since the entry's
        // name and logo are read without a check.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(Layouts.dialog_directory_servers, null);
        builder.setView(dialogContent);

        final RadioGroup group = dialogContent.findViewById(Ids.radio_group);
        // Button ids start at 1, so every added button has a distinct positive id; for three
        // servers they are 1, 2 and 3.
        int idx = 1;
        for (DirectoryServerItem dsItem : directoryServerItems) {
            RadioButton rBtn = new RadioButton(activity);

            DirectoryServerEntry dirServerEntry = UsdkThreeDS2ServiceImpl.getInstance().directoryServerEntries.get(dsItem.getDsIdentifier());

            rBtn.setText(dirServerEntry.getName());
            rBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(Dimens.DIRECTORY_SERVER_TEXT_SIZE));
            rBtn.setId(idx++);
            // The tag carries the item so the change listener and the OK handler can recover it
            // from the view alone.
            rBtn.setTag(dsItem);

            // Pre-checks the button restored from saved state. This happens before the listener is
            // attached, so it does not fire here.
            if (dsItem.getDsIdentifier().equals(selectedDsIdentifier)) {
                rBtn.setChecked(true);
            }

            rBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    selectedDsIdentifier = ((DirectoryServerItem) compoundButton.getTag()).getDsIdentifier();
                }
            });

            // Logo lookup order: a ready bitmap first, then a resource id (0 means none),
            // otherwise no logo.
            Bitmap logoBitmap = null;

            if (dirServerEntry.getLogoBitmap() != null) {
                logoBitmap = dirServerEntry.getLogoBitmap();
            } else if (dirServerEntry.getLogoResId() != 0) {
                // Raster drawables give their bitmap directly and vector drawables are drawn into
                // a new bitmap; any other drawable type leaves the button without a logo.
                Drawable logoDrawable = AppCompatResources.getDrawable(this, dirServerEntry.getLogoResId());

                if (logoDrawable instanceof BitmapDrawable) {
                    logoBitmap = ((BitmapDrawable) logoDrawable).getBitmap();
                } else if (logoDrawable instanceof VectorDrawableCompat
                        || logoDrawable instanceof VectorDrawable) {
                    // An intrinsic size of -1 means the drawable has none. If either side is -1,
                    // both sides fall back to LOGO_SIZE, giving a square bitmap.
                    int width = logoDrawable.getIntrinsicWidth() != -1 && logoDrawable.getIntrinsicHeight() != -1
                            ? logoDrawable.getIntrinsicWidth()
                            : activity.getResources().getDimensionPixelSize(Dimens.LOGO_SIZE);
                    int height = logoDrawable.getIntrinsicWidth() != -1 && logoDrawable.getIntrinsicHeight() != -1
                            ? logoDrawable.getIntrinsicHeight()
                            : activity.getResources().getDimensionPixelSize(Dimens.LOGO_SIZE);
                    // ARGB_8888 keeps transparency, and the bounds span the whole canvas so the
                    // vector fills the bitmap.
                    logoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(logoBitmap);
                    logoDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    logoDrawable.draw(canvas);
                }
            }

            if (logoBitmap != null) {
                // The logo is resized to a width of LOGO_SIZE, with the height taken from
                // computeScaledHeight given the original height, the original width and that
                // target width.
                int logoBitmapHeight = BitmapUtils.computeScaledHeight(logoBitmap.getHeight(),
                        logoBitmap.getWidth(), activity.getResources().getDimensionPixelSize(Dimens.LOGO_SIZE));
                Bitmap scaledLogoBitmap = Bitmap.createScaledBitmap(logoBitmap,
                        activity.getResources().getDimensionPixelSize(Dimens.LOGO_SIZE), logoBitmapHeight, true);
                // Places the logo on the start side of the label with 25 px between them.
                rBtn.setCompoundDrawablesWithIntrinsicBounds(
                        new BitmapDrawable(activity.getResources(), scaledLogoBitmap), null, null, null);
                rBtn.setCompoundDrawablePadding(25);
            }

            group.addView(rBtn);
        }

        // No listener is set here because a builder-set button always dismisses the dialog. The
        // real handler is attached in onShow so the dialog can stay open when nothing is chosen.
        builder.setPositiveButton(activity.getString(android.R.string.ok), null);
        builder.setNegativeButton(activity.getString(StringRes.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                listener.onCancelled();
            }
        });
        dialog = builder.create();
        // Touching outside no longer dismisses the dialog; the back key still cancels it, which
        // the OnCancelListener below reports.
        dialog.setCanceledOnTouchOutside(false);

        // The positive button only exists once the dialog is shown, so its handler is installed
        // here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With nothing checked, the group returns -1 and the lookup yields null. A
                        // toast is shown and the dialog stays open.
                        View rb = group.findViewById(group.getCheckedRadioButtonId());

                        if (rb == null) {
                            Toast.makeText(activity, activity.getString(StringRes.NO_DIRECTORY_SERVER_SELECTED), Toast.LENGTH_LONG).show();
                        } else {
                            DirectoryServerItem dirServerItem = (DirectoryServerItem) rb.getTag();
                            // The state flags are cleared before the listener is notified, and the
                            // dialog is dismissed last.
                            dialogShowing = false;

                            // reset selected DS identifier since OK button was clicked to dismiss dialog
                            selectedDsIdentifier = null;

                            listener.onDirectoryServerSelected(dirServerItem);

                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
                listener.onCancelled();
            }
        });

        // Set before show() so the state is saved if the activity is recreated while the dialog is
        // up.
        dialogShowing = true;
        dialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_auth);

        // Set the various properties in our window with transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Get the AuthData from the starting intent
        authData = (AuthData) getIntent().getExtras().get("authData");

        // The transaction lives in shared service state, not in this activity, so after recreation
        // it can be null.
        TransactionState transactionState = (TransactionState) UsdkThreeDS2ServiceImpl.getTransactionState();
        if (transactionState.transaction == null) {
            Log.e(logTag, "Transaction state has been lost so there is not ability to continue transaction.");
            // The transaction id is only available from a saved bundle and is null on a first
            // launch. Returning early leaves presenter null.
            String transId = null;
            if (savedInstanceState != null) {
                transId = savedInstanceState.getString("threeDsTransIdKey");

            }
            onTransactionLost(transId);
            return;
        }

        // The presenter is created and started before either branch below uses it.
        presenter = new AuthPresenter(this, UsdkThreeDS2ServiceImpl.getInstance());

        presenter.start(authData);

        try {
            // A fresh launch requests the version. On recreation, restoring happens only if a
            // response was saved, which needs the dialog to have been open; otherwise neither call
            // is made.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("supportedVersionByDsResponseKey")) {
                    // The selection is restored first, so any dialog built afterwards pre-checks
                    // the matching button.
                    this.selectedDsIdentifier = savedInstanceState.getString("selectedDsIdentifierIdKey");

                    presenter.restoreSupportedVersion(savedInstanceState.getString("supportedVersionByDsResponseKey"), transactionState);
                }
            } else {
                presenter.requestVersion(transactionState);
            }
        } catch (Exception e) {
            // Any exception from the restore or the request goes to the presenter together with
            // the transaction state.
            presenter.handleError(e, transactionState);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing an open dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        if (null != presenter) presenter.release();
        if (dialogShowing) dialog.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.presenter.getTransactionId() != null) {
            // Saved so onCreate can pass the id to onTransactionLost if the transaction state is
            // gone after recreation.
            outState.putString("threeDsTransIdKey", this.presenter.getTransactionId());
        }

        // The response and selection are saved only while the dialog is open. onCreate uses the
        // presence of the response key to decide whether to restore.
        if (this.presenter.getSupportedVersionByDsResponse() != null
                && dialogShowing) {
            Log.d(logTag, "Saved supported version by DS response");
            outState.putString("supportedVersionByDsResponseKey", this.presenter.getSupportedVersionByDsResponse());
            outState.putString("selectedDsIdentifierIdKey", selectedDsIdentifier);
        }
    }
}

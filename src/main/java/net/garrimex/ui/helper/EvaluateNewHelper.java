/*
 * Shows a yes/no dialog asking whether the user's issue is resolved and hands the answer to the
 * caller's listener. The one shared instance keeps no state, so each call builds its own dialog.
 */
package net.garrimex.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.garrimex.utils.ResResolver;

public class EvaluateNewHelper {

    public interface OnConfirmResolveStatusListener {
        void onConfirmResolve(boolean resolved);
    }

    private static final EvaluateNewHelper sInstance = new EvaluateNewHelper();

    public static EvaluateNewHelper getInstance() {
        return sInstance;
    }

    /** A null title asks the default question. */
    public void askAboutIssueResolvedStatus(Context context, String title, final OnConfirmResolveStatusListener listener) {
        // One listener serves both buttons, and only the positive button reports true, so No
        // reports false.
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmResolve(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        // The default message and both button labels are looked up by resource name, so
        // ResResolver.init must have run before this is called.
        new AlertDialog.Builder(context)
                .setMessage(title != null ? title : ResResolver.getString("garrimex_issue_resolved"))
                .setPositiveButton(ResResolver.getString("garrimex_yes"), answer)
                .setNegativeButton(ResResolver.getString("garrimex_no"), answer)
                .show();
    }
}

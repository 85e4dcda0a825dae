package com.dalvivo.user.embranchment;

import android.content.Context;

import com.dalvivo.user.comm.CancelOrderDialog;

/**
 * The cancel dialog as ProjectDetails shows it.
 */
public class CancelProjectDetailsDialog extends CancelOrderDialog {

    public CancelProjectDetailsDialog(Context context) {
        super(context);
    }
}

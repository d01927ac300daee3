package com.meltevio.apkshare.listener;

import com.meltevio.apkshare.dialog.MoreDialog;

/**
 * Interface to handle event action from {@link MoreDialog}
 */
public interface DialogActionListener {

    /**
     * An action was triggered in the {@link MoreDialog}
     * @param dialog The more dialog.
     *
     */
    public void onDialogAction(MoreDialog dialog);

}

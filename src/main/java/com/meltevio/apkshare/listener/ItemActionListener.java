package com.meltevio.apkshare.listener;

import com.meltevio.apkshare.model.AppInfo;

/**
 * Interface to handle event action from an app item.
 */
public interface ItemActionListener {

    /**
     * An action was triggered in an app item.
     * @param app the AppInfo model corresponding to the triggered item.
     * @param pos the position of the triggered item.
     *
     */

    public void onItemAction(AppInfo app, int pos);

}

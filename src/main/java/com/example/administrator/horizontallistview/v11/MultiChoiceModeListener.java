/*
 * Action-mode callback that is also told whenever the item at a position is checked or unchecked.
 */
package com.example.administrator.horizontallistview.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public interface MultiChoiceModeListener extends ActionMode.Callback
{

    public void onItemCheckedStateChanged(ActionMode mode,
            int position, long id, boolean checked);
}

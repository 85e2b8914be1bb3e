/*
 * Dialog button handler that closes the dialog, turns the global draft flag off and deletes the
 * draft path, but only when that path exists with a non-zero length.
 */
package cn.garmevio.jane;

import android.content.DialogInterface;

import cn.garmevio.config.Constant;
import cn.garmevio.utils.FileUtils;

import java.io.File;

class DraftDeleteListener implements DialogInterface.OnClickListener {
    String draftDir;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Constant.draftEnabled = false;
        String draftIntegralPath = draftDir;
        File file = new File(draftIntegralPath);
        if(file.exists() &&file.length() > 0){
            FileUtils.deletePath(draftIntegralPath);
        }
    }
}

package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import cn.garmevio.cloudAlbum1.CloudAlbumBase;
import cn.garmevio.pageframework.IPage;

/**
 * A cloud album page that leaves the activity's events and the back key to the page stack.
 */
abstract class CloudAlbumSimplePage extends CloudAlbumBase implements IPage {

    CloudAlbumSimplePage(Context context) {
        super(context);
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keycode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

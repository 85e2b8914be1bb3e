/*
 * RelativeLayout base for pages that implement both IModule and the pageframework IPage contract.
 * Every lifecycle, activity, back and key hook gets an empty default, with each boolean hook
 * returning false, and invoke calls a named method on this object through Reflect.
 */
package cn.garmevio.frameworks;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.garmevio.frameworks.module.IModule;
import cn.garmevio.frameworks.utils.Reflect;
import cn.garmevio.pageframework.IPage;

public abstract  class BaseIPage extends RelativeLayout implements IModule,IPage{

    public BaseIPage(Context context) {
        super(context);
        // initView runs during construction, before any subclass field initialisers, so code added
        // there cannot rely on subclass state.
        initView(context);
    }

    private void initView(Context context) {
    }

    @Override
    public Object invoke(String method,Object... args){
        return Reflect.invokeMethod(this,method,args);
    }

    /**
     * Subclasses override only the hooks they act on; all the others keep these false or empty
     * defaults.
     */
    @Override
    public boolean handleBack(){return false;}

    @Override
    public void onRestore(){
    }

    @Override
    public boolean onActivityStarted(){
        return false;
    }
    @Override
    public boolean onActivityResumed(){
        return false;
    }
    @Override
    public boolean onActivityPaused(){
        return false;
    }
    @Override
    public boolean onActivityStopped(){
        return false;
    }
    @Override
    public boolean onActivityDestroyed(){
        return false;
    }

    @Override
    public void onClose() {
    }


    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event){return false;}
    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event){return false;}
}

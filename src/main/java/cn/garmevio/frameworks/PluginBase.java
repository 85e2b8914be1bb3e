/*
 * Abstract PageLayout plugin that also serves as an IModule. Each constructor stores the new
 * object in a static soft reference, so getInstance returns the most recently built plugin; key
 * hooks return false, onRestore does nothing, and invoke calls methods by name through Reflect.
 */
package cn.garmevio.frameworks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import cn.garmevio.frameworks.module.IModule;
import cn.garmevio.frameworks.utils.Reflect;

import java.lang.ref.SoftReference;

public abstract class PluginBase extends PageLayout implements IPlugin,IModule {

    private static SoftReference<PluginBase> instanceRef = null;

    public PluginBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        instanceRef = new SoftReference<>(this);
    }

    public PluginBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        instanceRef = new SoftReference<>(this);
    }

    public PluginBase(Context context) {
        super(context);
        instanceRef = new SoftReference<>(this);
    }

    public static PluginBase getInstance(){
        // Throws NullPointerException if no PluginBase has been constructed yet, and returns null
        // once the garbage collector has cleared the soft reference.
        return instanceRef.get();
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event){return false;}
    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event){return false;}

    @Override
    public void onRestore(){
    }

    @Override
    public Object invoke(String method,Object... args){
        return Reflect.invokeMethod(this,method,args);
    }
}

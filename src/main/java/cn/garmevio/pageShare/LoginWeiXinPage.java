/*
 * Login page that starts a WeiXin login and shows its progress: a tap on the login button dims the
 * icon, spins a status icon and calls LoginWeiXin.login2, whose failure callback, or a resume with
 * no outcome yet, shows a failure icon and closes the page after 900 ms. Closing goes through
 * MainActivity.onBackPressed and handleBack in two rounds: the first back slides the panel off
 * screen and is consumed, and the end of that slide issues a second back that is let through. View
 * changes made from login callbacks are posted to handler.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.wxapi.WXShareCommonManager;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.SoftInputUtils;
import cn.garmevio.utils.Utils;

public class LoginWeiXinPage extends RelativeLayout implements IPage {
    private Context context;

    public LoginWeiXinPage(Context context) {
        super(context);
        this.context = context;
        SoftInputUtils.hideSoftInput(this);
    }

    private String tag = getClass().getName();

    /**
     * Created during construction, so it posts to the looper of the thread that builds the page.
     */
    private Handler handler = new Handler();

    private ImageButton backButton;
    private Drawable panelBackground = null;
    /**
     * Package-private so LoginWeiXinPage$4 can reach it.
     */
    RelativeLayout panel = null;


    /**
     * Marks that a login outcome has arrived. onActivityResumed treats a resume without one, after
     * login was started, as a failure.
     */
    private boolean listenerCalled = false;
    /**
     * Set when the login button is tapped; together with listenerCalled it lets onActivityResumed
     * detect a login that came back without any callback.
     */
    private boolean loginStarted = false;
    FrameLayout loginButton = null;
    ImageView loginIcon = null;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Debounce shared by both buttons: after an accepted click, further clicks are ignored for
        // 25600 ms, until the posted runnable re-enables them.
        boolean clickEnabled = true;

        @Override
        public void onClick(View view) {
            if (clickEnabled) {
                clickEnabled = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                }, 25600);
                if (view == backButton) {
                    MainActivity.instance.onBackPressed();
                } else if (view == loginButton) {
                    loginIcon.setAlpha(0.2f);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.winxin_login_ing);
                    statusIcon.setAlpha(1.0f);
                    statusText.setText("正在登录");
                    statusText.setAlpha(1.0f);
                    // The button stays unclickable until onLoginFailed re-enables it.
                    loginButton.setClickable(false);
                    loginStarted = true;

                    // Spins the status icon a full turn around its own center every 800 ms; repeat
                    // count -1 keeps it going until clearAnimation.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(800);
                    rotateAnimation.setRepeatCount(-1);
                    rotateAnimation.setFillAfter(true);//设置保持动画最后的状态
                    statusIcon.startAnimation(rotateAnimation);
                    statusIcon.postInvalidate();
                    contentLayout.postInvalidate();
                    // Every failure reported by login2, including the missing-app case, ends in
                    // onLoginFailed.
                    LoginWeiXin.login2(getContext(), new LoginWeiXin.Listener() {
                        @Override
                        public void onSuccess() {
                            // Marks that an outcome arrived, so a later resume is not treated as a
                            // failure.
                            listenerCalled = true;
                            LoginWeiXin.logWeiXinCode(new LoginWeiXin.Listener() {
                                @Override
                                public void onSuccess() {
                                    LoginWeiXin.refreshLogin(getContext(), new LoginWeiXin.Listener() {
                                        @Override
                                        public void onSuccess() {
                                            WXShareCommonManager.release();
                                            PLog.verbose(tag, "  success()()  ");
                                            loginSuccess = true;
                                            listenerCalled = true;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    statusIcon.clearAnimation();
                                                    statusIcon.setImageResource(R.drawable.winxin_login_success);
                                                    statusText.setText("登陆成功");
                                                    loginIcon.setAlpha(0.2f);
                                                    closeAfterDelay();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail() {

                                            onLoginFailed();


                                        }
                                    });
                                }

                                @Override
                                public void onFail() {
                                    onLoginFailed();

                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            onLoginFailed();
                        }
                    });
                }
            }
        }

    };

    /**
     * Records that an outcome arrived, then through handler stops the spinner, shows the failure
     * icon and text, re-enables the login button and schedules closing. It is reached both from
     * the login callbacks and from onActivityResumed.
     */
    private void onLoginFailed() {
        WXShareCommonManager.release();
        PLog.verbose(tag, "  loginFail()  isWeiXinListenerCalled =  " + listenerCalled);
        listenerCalled = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.clearAnimation();
                statusIcon.setImageResource(R.drawable.winxin_login_fail);
                statusText.setText("登陆失败");
                loginIcon.setAlpha(0.2f);
                loginButton.setClickable(true);
                closeAfterDelay();
            }
        });
    }

    /**
     * Waits 900 ms so the result stays visible, then starts the two-step close in handleBack.
     */
    private void closeAfterDelay() {
        // 延迟后关闭页面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.onBackPressed();
            }
        }, 900);
    }

    /**
     * Slides view by the given deltas over duration ms and keeps it at the end position. While it
     * runs, animating is true, which stops handleBack from starting another slide; on end it
     * clears the animation, marks the panel hidden and issues one more back press, which
     * handleBack then lets through.
     */
    public void animateView(final View view, long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                        panelShown = false;
                        animating = false;

                        MainActivity.instance.onBackPressed();
                    }
                });

            }
        });
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    private LoginWeiXinListener listener;


    public interface LoginWeiXinListener {
        void onSuccess();
    }

    //微信逻辑
    private boolean loginSuccess = false;

    private RelativeLayout contentLayout;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * True until the closing slide finishes; handleBack returns it, so back presses are consumed
     * while the panel is on screen.
     */
    private boolean panelShown = true;
    private boolean animating = false;

    @Override
    public boolean onActivityStarted() {

        return false;
    }

    /**
     * Any resume after the button was pressed while listenerCalled is false is handled as a failed
     * login.
     */
    @Override
    public boolean onActivityResumed() {
        SoftInputUtils.hideSoftInput(this);
        PLog.verbose(tag, "  onActivityResumed()  ");
        if (loginStarted && !listenerCalled) {
            listenerCalled = true;
            onLoginFailed();
        }
        return false;
    }

    @Override
    public boolean onActivityPaused() {

        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        PLog.verbose(tag, " onActivityResult(int requestCode, int resultCode, Intent data) requestCode= " + requestCode + "  resultCode = " + resultCode);

        return false;
    }

    @Override
    public boolean handleBack() {
        //退出流程动画处理
        if (panelShown && !animating) {
            // Example: the first back with the panel shown slides it from 0 to Utils.screenHeight
            // over 500 ms and returns true; the slide's end calls onBackPressed again, now with
            // panelShown false, so handleBack returns false and the page can close.
            animateView(panel, 500, 0, 0, 0, Utils.screenHeight);
        }
        //回调
        if (!panelShown) {
            // The success listener is notified only on that second pass, after the panel has left
            // the screen.
            if (loginSuccess) {
                if (listener != null) {
                    listener.onSuccess();
                }

            }
        }

        return panelShown;
    }

    @Override

    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public void onClose() {
        // Registers the closed page with the ref watcher obtained from LeakWatcher.
        LeakWatcher.getRefWatcher(getContext()).watch(this);
    }
}

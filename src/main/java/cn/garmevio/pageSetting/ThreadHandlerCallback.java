/*
 * Delivers a result posted from any thread to onSuccess or onFail, running them on the thread that
 * created the object. postResult wraps the state and parameters into a Handler message. The
 * handler's callback then unpacks them and picks the subclass method by state.
 */
package cn.garmevio.pageSetting;

import android.os.Handler;
import android.os.Message;

public abstract class ThreadHandlerCallback
{
    public enum State
    {
        Success(0), Fail(1);

        private int state;

        private State(int state)
        {
            this.state = state;
        }
    }

    private State state = State.Fail;
    private Object[] params;
    private Handler.Callback callback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {

            // state and params travel with the message, so each post delivers its own values.
            Object[] payload = (Object[]) message.obj;
            State state = (State) payload[0];
            Object[] params = (Object[]) payload[1];
            if(state == State.Success)
            {
                onSuccess(params);
            }
            else if(state == State.Fail)
            {
                onFail(params);
            }
            return false;
        }
    };

    /**
     * The no-argument Handler binds to the creating thread's Looper, so this object must be built
     * on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler(callback);

    public void postResult(State state, Object... params)
    {
        this.state = state;
        this.params = params;
        handler.sendMessage(handler.obtainMessage(1, new Object[]{state, params}));
    }

    public abstract void onSuccess(Object[] params);
    public abstract void onFail(Object[] params);
}

/*
 * Base activity that registers itself with the engine's thread manager as the message handler on
 * both create and restart, and on create then calls the subclass's onMessageHandled hook. The five
 * public Handler fields start null and stay so until assigned elsewhere.
 */
package com.syrovan.engine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

public abstract class HMBaseActivity extends FragmentActivity
{
    public Handler mSubHandler = null;
    public Handler mVideoHandler = null;
    public Handler mAudioHandler = null;
    public Handler mOtherHandler = null;
    public Handler mUIHandler = null;

    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HMEngine.getEngine().getThreadMgr().setMsgHandler(this);
        onMessageHandled();
    }

    @Override 
    protected void onRestart()
    {
        super.onRestart();
        // Registers this activity again when it restarts, but onMessageHandled runs only from
        // onCreate, not here.
        HMEngine.getEngine().getThreadMgr().setMsgHandler(this);
    }

    public abstract void onMessageHandled();
}

/*
 * Connects GLSurfaceView to the engine. Each GL lifecycle step calls the matching hm_gL function
 * on the GL thread, and the engine's render callback asks for a redraw.
 */
package com.syrovan.custom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.syrovan.api.HMCallback;
import com.syrovan.engine.HMEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Video surface of the live view (play_view) and of playback (playback_view). The SDK draws the
 * current frame on the GL thread and asks for each new frame through its render callback. Touches
 * are left to the activity, which handles PTZ taps, flings and pinch zoom.
 */
public class HMRenderView extends GLSurfaceView implements GLSurfaceView.Renderer, HMCallback.RenderCallback {

	public HMRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(this);
		// Frames are drawn only when onRender calls requestRender, never continuously.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setClickable(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		HMEngine.getEngine().hm_setRenderCallback(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Queued before the surface goes, so it runs on the GL thread while the context is current.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				HMEngine.getEngine().hm_gLUninit();
			}
		});
		super.surfaceDestroyed(holder);
	}

	@Override
	public void onRender() {
		// Can be called from any thread; requestRender only schedules onDrawFrame on the GL
		// thread.
		requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		HMEngine.getEngine().hm_gLInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Gives the engine the surface size in pixels each time it changes, for example on
		// rotation.
		HMEngine.getEngine().hm_gLResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		HMEngine.getEngine().hm_gLRender();
	}
}

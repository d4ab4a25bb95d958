/*
 * Passes the context and handler straight to IRunnable and adds no behaviour of its own.
 */
package com.calvafen.launcher.common.services;

import android.content.Context;
import android.os.Handler;

import com.calvafen.launcher.common.download.IRunnable;

/**
 * The base of the update runnables: download.IRunnable under the name the services use.
 */
public abstract class InterruptibleRunnable extends IRunnable {

	public InterruptibleRunnable(Context context, Handler handler) {
		super(context, handler);
	}
}

/*
 * Keeps the application instance in a static field at construction so code without an Activity can
 * reach a Context.
 */
package com.VelnoNo;

import android.content.Context;

import com.solvador.MXPApplication;

public class SyncApp extends MXPApplication
{
	
	private static Context appInstance;
	
	public SyncApp()
	{
		super();
		appInstance = this;
	}
	
	public static Context getAppContext()
	{
		return appInstance;
	}
	
}

/*
 * Launcher activity that lets Unity's player handle each lifecycle step first, then forwards the
 * same step and every activity result to AndroidLibrary's static hooks.
 */
package com.valtavo.BeALegendFootball;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: Unity's player activity, handing its lifecycle to AndroidLibrary.
 */
public class MainActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AndroidLibrary.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AndroidLibrary.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AndroidLibrary.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result reaches AndroidLibrary after Unity has handled it, whatever its
		// request code.
		AndroidLibrary.onActivityResult(requestCode, resultCode, data);
	}
}

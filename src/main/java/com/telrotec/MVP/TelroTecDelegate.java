/*
 * Callback interface through which a caller receives the overlay layout once it is attached.
 */
package com.telrotec.MVP;

import android.widget.RelativeLayout;

/**
 * Told by TelroTec.request() when the ad overlay is attached over the activity's content.
 */
public interface TelroTecDelegate {

	void fanXPIsReady(RelativeLayout fanxpView);
}

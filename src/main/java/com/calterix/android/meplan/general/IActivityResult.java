/*
 * Callback interface that forwards an activity result to another object.
 */
package com.calterix.android.meplan.general;

import android.content.Intent;

public interface IActivityResult
{	
	void onActivityResult(int requestCode, int resultCode, Intent data);
}

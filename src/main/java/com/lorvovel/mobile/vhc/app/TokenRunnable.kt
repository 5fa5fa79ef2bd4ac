/*
 * Requests the Firebase instance ID token on the calling thread.
 */
package com.lorvovel.mobile.vhc.app

import com.google.firebase.iid.FirebaseInstanceId

object TokenRunnable : Runnable {
	override fun run() {
		FirebaseInstanceId.getInstance().getToken()
	}
	
}

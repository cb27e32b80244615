/*
 * Turns the asynchronous CAS callbacks into a blocking wait. Each of onFailure, onSuccess and
 * onTimeout records its outcome under the object's monitor and wakes the waiter. waitForCallback
 * returns once any outcome is set, and the getters then read it.
 */
package com.soldatec.android.drm;

import org.json.JSONObject;

public class CasFunctionCallback implements ICasFunctionCaller {
	private CasError casError;
	private JSONObject answer;
	private boolean timedOut=false;
	
	@Override
	public void onFailure(CasError error) {
		synchronized (this) {
			casError=error;
			this.notify();
		}
	}

	@Override
	public void onSuccess(JSONObject answer) {
		synchronized (this) {
			this.answer=answer;
			this.notify();
		}
	}

	@Override
	public void onTimeout() {
		synchronized (this) {
			timedOut=true;
			this.notify();
		}
	}

	public void waitForCallback() {
		synchronized (this) {
			try {
				// The result is read after this returns; one that came before the wait is kept.
				while (answer == null && casError == null && !timedOut)
					this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getAnswer() {
		return answer;
	}

	public CasError getCasError() {
		return casError;
	}

	public boolean hasTimedOut() {
		return timedOut;
	}
	
	/**
	 * Must run before the object is reused, since any outcome still set makes the next
	 * waitForCallback return at once.
	 */
	public void reset() {
		casError=null;
		answer=null;
		timedOut=false;
	}
}

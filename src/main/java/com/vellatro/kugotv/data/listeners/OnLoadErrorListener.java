/*
 * Callback that receives a RequestError when a load fails.
 */
package com.vellatro.kugotv.data.listeners;

import com.vellatro.kugotv.data.models.RequestError;

public interface OnLoadErrorListener {

	void onError(RequestError requestError);
}

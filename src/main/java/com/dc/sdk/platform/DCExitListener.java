/*
 * Single no-argument callback; DCInitListener.exitSuc carries the same exit event when no
 * implementation of this interface is present.
 */
package com.dc.sdk.platform;

/**
 * 退出游戏回调
 */
public interface DCExitListener {

	void onGameExit();
}

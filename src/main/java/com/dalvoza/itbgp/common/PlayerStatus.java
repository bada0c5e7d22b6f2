/*
 * Lifecycle states a player can report, from idle through loading to finish.
 */
package com.dalvoza.itbgp.common;

/**
 * 功能描述：播放器状态枚举
 */
public enum PlayerStatus {

  IDLE, LOADING, SUCCESS, STOPPING, FAILED, EXCEPTION, FINISH

}

/*
 * Interface through which a step count is passed as an int.
 */
package com.dalvoza.itbgp.step;

/**
 * @desc: 行走的回调
 */

public interface StepCallback {

    void onSteps(int steps);

}

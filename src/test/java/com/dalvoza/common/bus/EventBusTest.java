/*
 * Checks three things about EventBus. An event posted for a subscriber reaches its callback for
 * that exact type. An event of another type does not reach that callback. Nothing arrives after
 * unregister.
 */
package com.dalvoza.common.bus;

import static org.junit.Assert.assertEquals;

import com.blankj.rxbus.RxBus;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.bean.ClockInBlueTooth;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public class EventBusTest {

    @Test
    public void postReachesSubscribersOfItsTypeUntilUnregistered() {
        Object subscriber = new Object();
        List<String> seen = new ArrayList<>();
        // The same object serves as key both for registering on EventBus and for subscribing
        // through ActivityWatcher.
        EventBus.getInstance().register(subscriber);
        // trampoline runs the callback on the posting thread, so seen is filled before post
        // returns.
        ActivityWatcher.getInstance().subscribe(subscriber, Schedulers.trampoline(), new RxBus.Callback<ClockInBlueTooth>() {
            @Override
            public void onEvent(ClockInBlueTooth tooth) {
                seen.add(tooth.getLabelCode());
            }
        });

        ClockInBlueTooth tooth = new ClockInBlueTooth();
        tooth.setLabelCode("P1");
        EventBus.getInstance().post(tooth);
        // An event of another type must not reach the ClockInBlueTooth callback.
        EventBus.getInstance().post(new ClockInArea.BlueTooth());
        EventBus.getInstance().unregister(subscriber);
        // Posted after unregister, so it must not be added; seen should therefore hold "P1" just
        // once.
        EventBus.getInstance().post(tooth);

        assertEquals(List.of("P1"), seen);
    }
}

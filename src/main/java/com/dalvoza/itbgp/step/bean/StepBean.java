/*
 * Gson model of the params body in batch property posts. events holds a StepCount list, and each
 * entry pairs a value object carrying Count with a time in milliseconds. StepController builds one
 * entry per tick, and StepQueueManager serializes whole lists of them and restores them.
 * SerializedName maps the camelCase Java fields to the capitalized StepCount and Count keys.
 */
package com.dalvoza.itbgp.step.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc: StepBean
 */

public class StepBean {

    public static class EventsDTO {
        /**
         * value : {"Count":1}
         * time : 1609141112567
         */
        @SerializedName("StepCount")
        private List<StepCountDTO> stepCount;

        /**
         * The list is stored as passed, not copied, so later changes to it show up in this object.
         */
        public EventsDTO(List<StepCountDTO> stepCount) {
            this.stepCount = stepCount;
        }

        public List<StepCountDTO> getStepCount() {
            return stepCount;
        }

        public void setStepCount(List<StepCountDTO> stepCount) {
            this.stepCount = stepCount;
        }

        public static class StepCountDTO {
            /**
             * value : {"Count":1}
             * time : 1609141112567
             */
            private ValueDTO value;
            /**
             * StepController fills this from System.currentTimeMillis, so it holds epoch
             * milliseconds.
             */
            private long time;

            /**
             * Takes value before time.
             */
            public StepCountDTO(ValueDTO value, long time) {
                this.value = value;
                this.time = time;
            }

            public long getTime() {
                return time;
            }

            public ValueDTO getValue() {
                return value;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setValue(ValueDTO value) {
                this.value = value;
            }

            public static class ValueDTO {
                /**
                 * Count : 1
                 */
                @SerializedName("Count")
                private int count;

                public ValueDTO(int count) {
                    this.count = count;
                }

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }
        }
    }

    /**
     * The only top-level field; it is null until setEvents runs, and restoreCacheData checks for
     * that null.
     */
    private EventsDTO events;

    public EventsDTO getEvents() {
        return events;
    }

    public void setEvents(EventsDTO events) {
        this.events = events;
    }
}

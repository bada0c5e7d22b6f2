/*
 * Data holder shaped like the events, StepCount, value, Count and time JSON shown in its field
 * comments, with a constructor and accessors at each level. It has no SerializedName annotations,
 * so Gson maps JSON keys to the field names as written. Those names already match the capitalized
 * StepCount and Count keys. Its structure parallels StepBean's nested classes.
 */
package com.dalvoza.itbgp.step.bean;

import java.util.List;

public class MqStepMessage {
    /**
     * events : {"StepCount":[{"value":{"Count":1},"time":1622018473971}]}
     */
    private Events events;

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public static class Events {
        /**
         * StepCount : [{"value":{"Count":1},"time":1622018473971}]
         */
        private List<StepCountBean> StepCount;


        public Events(List<StepCountBean> stepCount) {
            StepCount = stepCount;
        }


        public List<StepCountBean> getStepCount() {
            return StepCount;
        }

        public void setStepCount(List<StepCountBean> stepCount) {
            StepCount = stepCount;
        }

        public static class StepCountBean {
            /**
             * value : {"Count":1}
             * time : 1622018473971
             */

            private long time;
            private ValueBean value;

            /**
             * Takes time before value, the reverse of the argument order in StepBean's
             * StepCountDTO constructor.
             */
            public StepCountBean(long time, ValueBean value) {
                this.time = time;
                this.value = value;
            }

            public long getTime() {
                return time;
            }

            public ValueBean getValue() {
                return value;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setValue(ValueBean value) {
                this.value = value;
            }

            public static class ValueBean {
                /**
                 * Count : 1
                 */

                private int Count;

                /**
                 * The parameter is lower-case while the field is Count, which is the name Gson
                 * uses for the JSON key.
                 */
                public ValueBean(int count) {
                    Count = count;
                }

                public int getCount() {
                    return Count;
                }

                public void setCount(int Count) {
                    this.Count = Count;
                }
            }
        }
    }
}

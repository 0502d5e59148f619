/*
 * Event carrying one int order-state code, set in the constructor.
 */
package com.pelnoro.boss.bean;

public class StateChangeEvent {
    public int state;//  0-接单中 1-已接单 2-已完成
    public StateChangeEvent(int state) {
        this.state = state;
    }
}

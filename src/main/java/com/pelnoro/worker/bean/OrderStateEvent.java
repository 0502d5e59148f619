/*
 * Event value holding one integer index, set by its constructor and publicly writable afterwards.
 */
package com.pelnoro.worker.bean;

public class OrderStateEvent {
    public int index = 0;

    public OrderStateEvent(int index) {
        this.index = index;
    }
}

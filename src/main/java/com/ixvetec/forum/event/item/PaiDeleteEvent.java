/*
 * An immutable message: the id is set once by the constructor and only read afterwards.
 */
package com.ixvetec.forum.event.item;

/**
 * Post id was deleted.
 */
public class PaiDeleteEvent {

    private int id;

    public PaiDeleteEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

package com.ixvetec.forum.event.pai;

/**
 * A reply was deleted.
 */
public class ReplyDeletedEvent {
}

package com.ixvetec.forum.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The video posts waiting to be finished; kept in memory.
 */
public class VideoTaskManager {

    /**
     * One static list for the whole process, lost when the process ends. It is not synchronized,
     * so use it from one thread.
     */
    private static final List<Object> tasks = new ArrayList<>();

    public static List<Object> getTasks() {
        return tasks;
    }
}

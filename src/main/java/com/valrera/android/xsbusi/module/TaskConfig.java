package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * A server answer: code "0" and its data, or another code with msg. timeStamp is when the server answered.
 */
public class TaskConfig {
    public String code;
    public String msg;
    public long timeStamp;

    public TaskConfigBean data;

    public static class TaskConfigBean {
        public List<TaskLis> taskList;

        public static class TaskLis {
            public int taskId;
            /** 0 under way, 2 finished, 1 claimed. */
            public int status;
            public int rewardType;
            public int extNum;
            public int nextExtNum;
            public int alreadyNum;
            public int tagNum;
            public String amount;
        }
    }
}

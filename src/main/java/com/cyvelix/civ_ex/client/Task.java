/*
 * Unit of work for the send queue: type selects the request, data carries the payload that
 * ClientOutputThread casts to a ByteBuffer, or to an Integer exit code for EXIT, and extra is
 * optional.
 */
package com.cyvelix.civ_ex.client;

/**
 * @Des : 任务类
 */

public class Task {
    public Type type;

    public Object data;

    public Object extra;

    /** 发送请求的类型 */
    public static enum Type {
        LOGIN, REQ_EMAILS, REQ_EMAIL_CONTENT, REQ_FUNDS, EXIT, REQ_ALTER_MOBILE, REQ_ALTER_PASSWORD, REQ_ALTER_MAILBOX, REQ_QUOTATION, REQ_OPENING_TIME, REQ_QUOTATION_CHART, REQ_TIMESHARING_TREND,
        REQ_OFFER, REQ_POSITION, REQ_INFOR, REQ_HQ, REQ_HQ_WORKTIME, REQ_HQ_REPORT, REQ_ALL, REQ_QUOTATION_OFFER, REQ_DEAL_DETAIL, REQ_REFRESH_QUO_OFFER, REQ_REFRESH_USERINFO, REQ_SEARCH, REQ_TRADELOGIN, REQ_RISEFALL, REQ_HEARTBEAT, REQ_IDENTITY, REQ_VERIFY, REQ_K;
    }

    public Task(int sequence, Type type, Object data, Object extra) {
        this.type = type;
        this.data = data;
        this.extra = extra;
    }

    public Task(int sequence, Type type, Object data) {
        this.type = type;
        this.data = data;
        extra = null;
    }

    public Task() {}

    public String toString() {
        return String.format("{%s}", type);
    }

    /**
     * Equality looks only at type, so two tasks of the same type with different data compare
     * equal, which affects any contains or remove lookup on a collection of tasks.
     */
    public boolean equals(Object o) {
        if (o instanceof Task) {
            Task task = (Task) o;
            return task.type == type;
        }
        return false;
    }
}

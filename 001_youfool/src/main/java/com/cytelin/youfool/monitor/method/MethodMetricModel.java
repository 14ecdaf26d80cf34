/*
 * Holds one timed call's class, method name and elapsed milliseconds as a mutable bean read and
 * written through getters and setters.
 */
package com.cytelin.youfool.monitor.method;

/**
 * A timed method call: class, method name and time spent (ms).
 */
public class MethodMetricModel {
    private String clazz;
    private String methodname;
    private Integer timespend;

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getMethodname() {
        return methodname;
    }

    public void setMethodname(String methodname) {
        this.methodname = methodname;
    }

    public Integer getTimespend() {
        return timespend;
    }

    /**
     * The parameter is a primitive int, so the Integer field can be null only before this setter
     * is first called, and getTimespend then returns null.
     */
    public void setTimespend(int timespend) {
        this.timespend = timespend;
    }
}

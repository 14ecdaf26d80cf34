/*
 * Records the milliseconds between successive named laps of one task and renders them as a table
 * of duration and share of the total. Each constructor calls start, which sets both the start time
 * and the last-lap mark. Each click records the time since that mark and then moves it. stop
 * appends a final "Stop Watching." lap and fixes the total. The name and time lists stay parallel,
 * so index i in one matches index i in the other. The total stays zero until stop runs.
 */
package com.cytelin.youfool.dev;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StopWatch {
    private long startTimeMillis;
    private long lastClick;
    private long totalTimeSpend;
    private String taskName;
    /**
     * Lap names, kept in the same order as clickTimeSpendList.
     */
    private ArrayList<String> clickNameList = new ArrayList<>();
    private ArrayList<Long> clickTimeSpendList = new ArrayList<>();

    public StopWatch(String taskName){
        this.taskName = taskName;
        start();
    }

    public StopWatch(){
        this.taskName = "";
        start();
    }

    public void start(){
        this.startTimeMillis = System.currentTimeMillis();
        this.lastClick = startTimeMillis;
    }

    public void click(String clickName){
        long freeze = System.currentTimeMillis();
        long timeSpend =  freeze - lastClick;
        clickTimeSpendList.add(timeSpend);
        lastClick = System.currentTimeMillis();
        clickNameList.add(clickName);
    }

    public void click(){
        // Names the lap by its 1-based position; with two laps already recorded, the new one is
        // named "3".
        int currentLength = clickNameList.size() + 1;
        click(currentLength + "");
    }

    public void stop(){
        long freeze = System.currentTimeMillis();
        long timeSpend =  freeze - lastClick;
        // The closing lap is added like any click, but lastClick is not moved, so the table ends
        // with this row.
        clickNameList.add("Stop Watching.");
        clickTimeSpendList.add(timeSpend);
        totalTimeSpend = freeze - startTimeMillis;
    }

    public void print(){
        System.out.println(toString());
    }

    public String shortSummary(){
        return "StopWatch '" + this.taskName + "': Running Time = " + this.totalTimeSpend;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sb.append(simpleDate.format(new Date()));
        sb.append('\n');
        sb.append(shortSummary());
        sb.append('\n');

        sb.append("TimeSpend(ms)\tPercentage(%)\tTaskName\n");
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Pads durations to at least four digits, so 37 ms prints as 0037.
        nf.setMinimumIntegerDigits(4);
        nf.setGroupingUsed(false);
        NumberFormat pf = NumberFormat.getPercentInstance();
        pf.setGroupingUsed(false);
        for (int i = 0; i < clickNameList.size(); i++){
            sb.append(nf.format(clickTimeSpendList.get(i))).append("\t\t\t");
            // Each lap's share of the total set by stop; 250 ms out of 1000 ms prints as 25%.
            sb.append(pf.format(clickTimeSpendList.get(i) * 1.0 / totalTimeSpend * 1.0)).append("\t\t\t");
            sb.append(clickNameList.get(i)).append("\n");
        }
        return sb.toString();
    }
    /**
     * Prints only the current timestamp in the same pattern toString uses.
     */
    public static void main(String[] args) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(simpleDate.format(new Date()));
    }
}

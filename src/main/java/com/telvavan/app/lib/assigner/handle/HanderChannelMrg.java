/*
 * Spreads queued tasks over at most four worker channels, each running on its own thread. Callers
 * add tasks with addTask, and the manager's own thread, started in the constructor, waits on this
 * object's monitor. When a task is waiting, that thread takes a free or newly made channel and
 * hands it the oldest task. Channels come back to the free list through the shared listener when
 * their task ends. destroy stops the manager and every channel created so far.
 */
package com.telvavan.app.lib.assigner.handle;

import java.util.ArrayList;

// 任务分配
public class HanderChannelMrg implements Runnable{

    private boolean exit;
    private ArrayList<TaskObject> taskArr;

    /**
     * Cap on channels created, so a fifth task that arrives while four are busy waits until one of
     * them finishes.
     */
    private static int maxSize = 4;
    private ArrayList<HandlerChannel> channels;
    // 空闲通道组成的数组
    private ArrayList<HandlerChannel> channelsFree;

    private Thread mThread;

    private HandlerChannel.ChannelStatusListener listener;

    public HanderChannelMrg(){
        taskArr = new ArrayList<>();
        channels = new ArrayList<>(maxSize);
        channelsFree = new ArrayList<>(maxSize);

        listener = new HandlerChannel.ChannelStatusListener() {
            @Override
            public void onFinish(HandlerChannel channel) {
                // Locks the manager because run reads and removes entries from channelsFree under
                // the same monitor.
                synchronized (HanderChannelMrg.this) {
                    channelsFree.add(channel);
                }
            }
        };
        initThread();
    }

    public synchronized void addTask(TaskObject task){
        taskArr.add(task);
        // Wakes run if it is parked in wait() on an empty queue.
        notify();
    }

    private void initThread(){
        if (mThread == null){
            mThread = new Thread(this);
        }
        if (!mThread.isAlive()){
            mThread.start();
        }
    }

    public void destroy(){
        exit = true;
        if (mThread != null && mThread.isAlive()){
            mThread.interrupt();
        }

        for (HandlerChannel channel : channels){
            channel.destroy();
        }
    }

    @Override
    public synchronized void run() {
        while (!exit){
            try {
                // This is a single check, not a loop: after a wakeup that brings no task,
                // assignTask puts the channel it took back on the free list.
                if (taskArr.size() == 0){
                    wait();
                }

                HandlerChannel channel = getFreeChannel();
                if (channel != null){
                    assignTask(channel);
                }else {
                    // All channels are busy, so waiting up to 100 ms releases the monitor and lets
                    // onFinish return a channel.
                    wait(100);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private synchronized void assignTask(HandlerChannel channel){
        if (taskArr.size() > 0){
            channel.addTask(taskArr.remove(0));
        }else {
            // 如果，没有新的任务，将这个管道，保存到空闲队列中
            channelsFree.add(channel);
        }
    }

    private HandlerChannel getFreeChannel(){
        if (channelsFree.size() > 0 ){
            // 返回空闲队列中的通道
            return channelsFree.remove(0);
        }else if (channels.size() < maxSize){
            // 如果，channels 队列的大小，没有大于预设的最大值，那么创建一个新的 HandlerChannel 返回
            HandlerChannel channel = new HandlerChannel(listener);
            // Creating a channel sleeps 100 ms while this monitor is held, so addTask and onFinish
            // calls block during that time.
            channels.add(channel);
            return channel;
        }else {
            // 如果，使用的队列太多了，返回空
            return null;
        }
    }
}

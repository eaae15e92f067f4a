package com.telvavan.app.lib.assigner.handle;

/**
 * One worker thread that runs one task at a time; the thread starts in the constructor.
 */
public class HandlerChannel implements Runnable{

    private boolean exit = false;
    private TaskObject mTask;

    private Thread mThread;

    private ChannelStatusListener statusListener;

    public HandlerChannel(ChannelStatusListener listener){
        statusListener = listener;
        initThread();
        // The pause gives the new thread time to start; a task added before it reaches wait() is
        // kept in mTask and still runs.
        try {
            // 这里等待了 100 毫秒
            Thread.sleep(100);
        }catch (Exception e){}
    }

    public synchronized void addTask(TaskObject task){
        mTask = task;
        // 当有任务添加进来之后，唤醒当前的线程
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
    }

    @Override
    public synchronized void run() {
        // Each pass waits until addTask has set mTask, then runs it; an interrupt from destroy leaves
        // wait() and is caught, and the loop then sees exit.
        while (!exit){
            try {
                // 首先执行线程的等待操作
                while (mTask == null){
                    wait();
                }
                TaskObject task = mTask;
                mTask = null;
                // 处理任务
                handle(task);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void handle(TaskObject task) throws Exception{
        try {
            TaskObject.HandlerListener listener = task.getHandlerListener();
            if (listener != null){
                listener.handle(task);
            }
        }catch (Exception e){
            throw e;
        }finally {
            // onFinish runs on success and on exception, so the channel always reports itself
            // free.
            if (statusListener != null){
                statusListener.onFinish(this);
            }
        }
    }

    public interface ChannelStatusListener{
        // 当前的任务，执行完成之后，通知监听器
        void onFinish(HandlerChannel channel);
    }
}

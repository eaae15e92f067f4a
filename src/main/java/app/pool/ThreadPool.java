/*
 * Runs submitted Jobs on at most maxWorkers Worker threads, fed by one dispatcher thread that the
 * constructor starts. submit queues a job and wakes the dispatcher. The dispatcher then hands the
 * oldest job to an idle worker, or to a new one while under the limit. If no worker is free, it
 * retries after 100 ms. Workers return to idleWorkers through idleListener after each job.
 */
package app.pool;

import java.util.ArrayList;

public class ThreadPool implements Runnable{

    public boolean stopped;

    public ArrayList<Job> jobs = new ArrayList<>();
    /**
     * maxWorkers is static, so it already holds 4 when these initial capacities are set.
     */
    public ArrayList<Worker> workers = new ArrayList<>(maxWorkers);
    public ArrayList<Worker> idleWorkers = new ArrayList<>(maxWorkers);
    public Thread thread;

    public static int maxWorkers = 4;
    public ThreadPool(){
        ensureStarted();
    }

    public Worker.IdleListener idleListener = new Worker.IdleListener() {
        @Override
        public void onIdle(Worker worker) {
            // idleWorkers has its own lock because workers call this from their own threads,
            // outside the pool monitor.
            synchronized (idleWorkers) {
                idleWorkers.add(worker);
            }
        }
    };

    // 提交任务
    public synchronized void submit(Job job){
        this.jobs.add(job);
        notify();
    }

    // 任务分派
    public final synchronized void dispatch(Worker worker){

        if (this.jobs.size() > 0)
            worker.assign(this.jobs.remove(0));
        else
            synchronized (idleWorkers) {
                idleWorkers.add(worker);
            }
    }

    // 分派一个工作线程
    public final Worker acquireWorker(){
        Worker worker = null;

        synchronized (idleWorkers) {
            if (idleWorkers.size() > 0)
                worker = idleWorkers.remove(0);
        }
        if (worker == null && workers.size() < maxWorkers){
            worker = new Worker(idleListener);
            workers.add(worker);
        }

        return worker;
    }

    public final void ensureStarted(){
        if (thread == null)
            thread = new Thread(this);

        if (!thread.isAlive())
            thread.start();
    }

    @Override
    public synchronized void run() {
        // run holds the pool monitor throughout. wait() and wait(100) release it so that submit
        // can enqueue and notify.
        while (!stopped) {
            try {
                if (this.jobs.size() == 0)
                    wait();

                Worker worker = acquireWorker();

                if (worker != null)
                    dispatch(worker);
                else
                    wait(100);
            }
            catch (Exception e){e.printStackTrace();}
        }
    }
}

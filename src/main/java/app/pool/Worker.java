/*
 * Runs one job at a time on its own thread. assign stores the job and wakes the thread. The thread
 * clears the slot, runs the callback, and then reports itself idle through the listener, even if
 * the callback threw.
 */
package app.pool;

public class Worker implements Runnable{

    public boolean stopped = false;
    public Job job;
    public Thread thread;
    public IdleListener pool;

    public Worker(IdleListener listener){
        pool = listener;

        ensureStarted();

        // 确保准备工作完成
        try {
            // This sleep blocks whoever constructs the worker, such as ThreadPool.acquireWorker,
            // for 100 ms.
            Thread.sleep(100);
        }
        catch (Exception e){

        }
    }

    public synchronized void assign(Job next){
        this.job = next;
        notify();
    }

    public final void execute(Job done){

        try {
            Job.JobCallback callback = done.getCallback();
            if (callback != null)
                callback.onDone(done);
        }
        catch (Exception e){
            // run catches and prints the rethrown exception, so the thread keeps looping. The
            // finally block has already reported the worker idle by then.
            throw e;
        }
        finally {
            if (pool != null)
                pool.onIdle(this);
        }
    }

    public final void ensureStarted(){
        if (thread == null)
            thread = new Thread(this);

        if (!thread.isAlive())
            thread.start();
    }

    @Override
    public synchronized void run() {
        while (!stopped) {
            try {
                // wait releases the worker's monitor so that assign, which is synchronized, can
                // set the job and notify.
                if (job == null)
                    wait();
                Job current = job;
                job = null;
                execute(current);
            }
            catch (Exception e){e.printStackTrace();}
        }
    }

    public interface IdleListener{
        void onIdle(Worker pool);
    }
}

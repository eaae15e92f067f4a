/*
 * Pairs an arbitrary payload with a callback that a pool Worker runs. The Worker passes the job
 * itself to onDone, and a job with a null callback does nothing.
 */
package app.pool;

public class Job{

    public Object payload;
    public JobCallback callback;

    public Job(Object payload, JobCallback callback){
        this.payload = payload;
        this.callback = callback;
    }

    public JobCallback getCallback() {
        return callback;
    }

    public Object getPayload() {
        return payload;
    }

    public interface JobCallback{

        void onDone(Job data);
    }
}

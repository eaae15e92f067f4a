/*
 * Sends requests through one thread pool. send stamps the id, retry flag and listener onto the
 * request, then queues a job whose onDone callback runs the request on a new HttpExecutor.
 */
package app.net.request;

import app.http.HttpExecutor;
import app.http.RequestListener;
import app.pool.Job;
import app.pool.ThreadPool;

/**
 * 异步发送请求，避免直接操作请求阻塞UI线程
 */
public class RequestSender {

	public ThreadPool queue = null;
	
	public RequestSender() {
		queue = new ThreadPool();
	}
	
	public void send(final Request request, int requestId, boolean retry, RequestListener listener) {
	
		request.setRequestId(requestId);
		request.setRetryable(retry);
		request.setListener(listener);
			  
		final Job   task = new Job(request, new Job.JobCallback() {

			@Override
			public void onDone(Job job) {
				new HttpExecutor().execute((Request) job.getPayload());
			}
		});
		
		queue.submit(task);
	}
}

/*
 * Base for background web service calls. Subclasses put the call in doInBackground using
 * webService. The AsyncTask callbacks on the main thread are each handed to the TaskListener given
 * at construction.
 */
package mobile.smrtprojects.com.tasks;

import android.os.AsyncTask;

import mobile.smrtprojects.com.ws.WebService;
import mobile.smrtprojects.com.ws.model.WSResult;

/**
 * Runs a web service in the background and hands each AsyncTask callback to the TaskListener.
 */
public abstract class WebServiceTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected WebService webService;
	private TaskListener taskListener;

	public WebServiceTask(WebService webService, TaskListener taskListener) {
		this.webService = webService;
		this.taskListener = taskListener;
	}

	@Override
	protected void onPreExecute() {
		taskListener.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		taskListener.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Result result) {
		// The result is cast to WSResult, so the Result type of a subclass must be WSResult or a
		// subtype, or this throws ClassCastException.
		taskListener.onPostExecute((WSResult) result);
	}

	@Override
	protected void onCancelled(Result result) {
		// AsyncTask calls this variant when the task is cancelled; the listener gets the result as
		// WSResult, which may be null.
		taskListener.onCancelled((WSResult) result);
	}

	@Override
	protected void onCancelled() {
		taskListener.onCancelled();
	}
}

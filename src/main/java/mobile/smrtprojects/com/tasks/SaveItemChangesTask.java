/*
 * Sends a list of edit events to the web service in the background and returns a WSResult holding
 * the Boolean body of an HTTP 200 reply. Other statuses and exceptions give a failed result with a
 * message.
 */
package mobile.smrtprojects.com.tasks;

import android.util.Log;

import java.util.List;

import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.ws.WebService;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SaveItemChangesTask extends WebServiceTask<List<EditEvent>, Integer, WSResult<Boolean>> {

	public SaveItemChangesTask(WebService webService, TaskListener taskListener) {
		super(webService, taskListener);
	}

	@Override
	protected WSResult<Boolean> doInBackground(List<EditEvent>... params) {
		WSResult<Boolean> result;
		try {
			ResponseEntity<?> response = webService.invoke(params);
			HttpStatus status = response.getStatusCode();
			if (HttpStatus.OK == status) {
				// The body is cast to Boolean, and a body of another type throws and is caught
				// below as a failure.
				Boolean res = (Boolean) response.getBody();
				result = new WSResult(true, res);
			} else {
				result = new WSResult(false, "SaveItemStateTask received HttpStatus: " + status.toString());
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			result = new WSResult(false, "SaveItemStateTask exception: " + e.getMessage());
		}
		return result;
	}

}

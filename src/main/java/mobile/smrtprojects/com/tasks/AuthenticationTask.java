/*
 * Runs the authentication web service call in the background, reporting progress steps as string
 * resource ids. It wraps the outcome in a WSResult: success with the body as a Map on HTTP 200,
 * otherwise failure with a message.
 */
package mobile.smrtprojects.com.tasks;

import android.util.Log;

import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.ws.WebService;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AuthenticationTask extends WebServiceTask<Void, Integer, WSResult<Map>> {

	public AuthenticationTask(WebService webService, TaskListener taskListener) {
		super(webService, taskListener);
	}

	@Override
	protected WSResult<Map> doInBackground(Void... params) {
		WSResult<Map> result;
		publishProgress(R.string.auth_preparing_environment);
		try {
			ResponseEntity<?> response = webService.invoke(params);
			HttpStatus status = response.getStatusCode();
			if (HttpStatus.OK == status) {
				result = new WSResult(true, (Map) response.getBody());
				publishProgress(R.string.auth_processing_data);
			} else {
				result = new WSResult(false, "AuthenticationTask received HttpStatus: " + status.toString());
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			result = new WSResult(false, "AuthenticationTask exception: " + e.getMessage());
		}
		return result;
	}

}

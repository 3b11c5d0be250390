/*
 * Fetches suggestions for a string input from the web service in the background and returns them
 * in a WSResult. A non-200 status or an exception gives a failure message instead.
 */
package mobile.smrtprojects.com.tasks;

import android.util.Log;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.ws.WebService;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GetSuggestionTask extends WebServiceTask<String, Integer, WSResult<List<String>>> {

	public GetSuggestionTask(WebService webService, TaskListener taskListener) {
		super(webService, taskListener);
	}

	@Override
	protected WSResult<List<String>> doInBackground(String... params) {
		WSResult<List<String>> result;
		publishProgress(R.string.wait);
		try {
			ResponseEntity<?> response = webService.invoke(params);
			HttpStatus status = response.getStatusCode();
			if (HttpStatus.OK == status) {
				// The value handed to WSResult is an entry pairing the first input with the
				// returned list, which lets a listener match suggestions to the text they answer;
				// params[0] must exist.
				Map.Entry<String, List<String>> entry = new AbstractMap.SimpleEntry<>(params[0], (List<String>) response.getBody());
				result = new WSResult(true, entry);
			} else {
				result = new WSResult(false, "GetSuggestionTask received HttpStatus: " + status.toString());
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			result = new WSResult(false, "GetSuggestionTask exception: " + e.getMessage());
		}
		return result;
	}

}

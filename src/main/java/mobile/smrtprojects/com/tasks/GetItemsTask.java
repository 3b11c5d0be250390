/*
 * Sends a list request to the web service in the background and returns a WSResult. It holds the
 * raw response body on HTTP 200, or a failure message for any other status.
 */
package mobile.smrtprojects.com.tasks;

import android.util.Log;

import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.ListRequest;
import mobile.smrtprojects.com.ws.WebService;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GetItemsTask extends WebServiceTask<ListRequest, Integer, WSResult<Map>> {

	public GetItemsTask(WebService webService, TaskListener taskListener) {
		super(webService, taskListener);
	}

	@Override
	protected WSResult<Map> doInBackground(ListRequest... params) {
		WSResult<Map> result;
		try {
			ResponseEntity<?> response = webService.invoke(params);
			HttpStatus status = response.getStatusCode();
			if (HttpStatus.OK == status) {
				result = new WSResult(true, response.getBody());
				publishProgress(R.string.preparing_item);
			} else {
				result = new WSResult(false, "GetScannedItemTask received HttpStatus: " + status.toString());
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			result = new WSResult(false, "GetScannedItemTask exception: " + e.getMessage());
		}
		return result;
	}

}

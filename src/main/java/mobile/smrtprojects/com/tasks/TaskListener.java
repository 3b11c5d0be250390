/*
 * Callbacks a task reports to: start, progress values, the final WSResult, and two cancellation
 * forms.
 */
package mobile.smrtprojects.com.tasks;

import mobile.smrtprojects.com.ws.model.WSResult;

public interface TaskListener<PROGRESS, RESULT> {

    void onPreExecute();

    void onProgressUpdate(PROGRESS... values);

    void onPostExecute(WSResult<RESULT> result);

    void onCancelled(WSResult<RESULT> result);

    void onCancelled();

}

/*
 * Uploads files to the upload files service as one multipart POST and reads back a Boolean result.
 * Only files that exist on disk are included.
 */
package mobile.smrtprojects.com.ws;

import java.io.File;
import java.util.List;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class UploadFilesWS extends WebService {

    /**
     * Part names used in the multipart body: FILE_NAMES holds each file's name and FILES holds its
     * content.
     */
    public static final String FILE_NAMES = "FILE_NAMES";
    public static final String FILES = "FILES";

    public UploadFilesWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @Override
    public ResponseEntity<?> invoke(Object... params) {
        List<File> filesList = (List<File>) params[0];
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();

        // A null or empty list still sends a request, with an empty multipart body.
        if (!CollectionUtils.isEmpty(filesList)) {
            for (File file : filesList) {
                // Files that are missing are skipped. For example, with a.jpg present and b.jpg
                // missing, FILE_NAMES is [a.jpg] and FILES holds only a.jpg. The two parts stay
                // aligned by position because LinkedMultiValueMap keeps insertion order for each
                // key.
                if (file.exists()) {
                    multiValueMap.add(FILE_NAMES, file.getName());
                    multiValueMap.add(FILES, new FileSystemResource(file));
                }
            }
        }

        return wsClient.invokePostMultipart(credentials, connectionURL, URLS.UPLOAD_FILES, multiValueMap, Boolean.class);
    }
}

/*
 * Checks the rules behind sign-in. MobileConfig turns server JSON into ordered filters and
 * properties and keeps them across store and load. processData replaces the lookup tables all at
 * once or not at all. ConnectionURL builds the address from host, port and SSL. Credentials and
 * the login permission each need every stored part.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.util.helpers.ConnectionHelper;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PermissionHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

public class SignInRulesTest extends AppTest {

    /**
     * Lets JSON be written with single quotes inside Java strings; every apostrophe becomes a
     * double quote, so no value here may contain one.
     */
    private static Map<String, Object> json(String text) throws Exception {
        return new ObjectMapper().readValue(text.replace('\'', '"'), Map.class);
    }

    @Test
    public void mobileConfigBuildsFiltersInOrderAndSurvivesStoreAndLoad() throws Exception {
        MobileConfig built = new MobileConfig(json("{'options': {'status': true, 'location': true, 'condition': true},"
                + " 'views': {'itemView': {'title': 'tag', 'properties': [{'name': 'SIZE', 'title': 'Size', 'descending': true},"
                + " {'name': 'NOTE', 'title': 'Note', 'freeText': true}, {'title': 'no name'}]},"
                + " 'filters': ['SIZE', 'MISSING'], 'row': ['tag', 'SIZE']}}"));
        built.store(app);
        MobileConfig config = MobileConfig.load(app);

        // The filter named in the list comes first with a props. prefix, and MISSING, which names
        // no property, is not among the filters; status, location, sublocation and condition
        // follow from the options, with sublocation coming along with location.
        assertEquals(Arrays.asList("props.SIZE", "status", "location", "sublocation", "condition"),
                Arrays.asList(config.getFilters().keySet().toArray()));
        assertTrue(config.getFilters().get("props.SIZE").isDescending());
        assertEquals("Size", config.getFilters().get("props.SIZE").getTitle());
        // Condition sorts descending although the JSON gives it no such flag.
        assertTrue(config.getFilters().get("condition").isDescending());
        // The property without a name is skipped, and each key is the property's name under props.
        assertEquals(Arrays.asList("SIZE", "NOTE"), Arrays.asList(config.getProperties().keySet().toArray()));
        assertEquals("props.NOTE", config.getProperties().get("NOTE").getKey());
        assertTrue(config.getProperties().get("NOTE").isFreeText());
        assertEquals("tag", config.getMainTitle());
        assertTrue(config.isLocation());
        // Comments stays false because the options give no value for it.
        assertFalse(config.isComments());
    }

    @Test
    public void processDataReplacesTheTablesOrNothing() throws Exception {
        DatabaseServices database = DatabaseServicesImpl.getInstance(app);
        assertTrue(database.processData(json("{'projects': {'1': 'North', '2': 'South'}, 'statuses': {'5': 'Done'},"
                + " 'locations': {'3': 'Hall'}, 'sublocations': {'3': {'10': 'A', '11': 'B'}}}")));
        assertTrue(database.existsProject("South"));
        // Projects are looked up by description, not by id.
        assertFalse(database.existsProject("2"));
        assertTrue(database.hasSublocations(3L));
        assertEquals("Done", database.getSimpleStatusMap().get(5L));

        // The id x is not a number, so the call fails and every table keeps its previous contents.
        assertFalse(database.processData(json("{'projects': {'x': 'Broken'}}")));
        assertEquals(2, database.getSimpleProjectList().size());
        assertEquals(1, database.getSimpleStatusMap().size());

        // A map with only statuses replaces that table whole, dropping status 5, and leaves
        // projects, locations and sublocations as they were.
        assertTrue(database.processData(json("{'statuses': {'6': 'New'}}")));
        assertEquals(Collections.singletonMap(6L, "New"), database.getSimpleStatusMap());
        assertEquals(2, database.getSimpleProjectList().size());
        assertEquals("Hall", database.getSimpleLocationList().get(3L));
        assertTrue(database.hasSublocations(3L));
    }

    @Test
    public void connectionUrlFollowsTheSettings() {
        assertEquals("https://host:8443", new ConnectionURL("host", 8443, true).getURL());
        // Port 0 and a null SSL flag give plain http with no port, and a blank host throws.
        assertEquals("http://host", new ConnectionURL("host", 0, null).getURL());
        assertThrows(RuntimeException.class, () -> new ConnectionURL(" ", 80, false).getURL());

        PreferencesHelper.savePreference(app, "SMP_PORT", null);
        PreferencesHelper.savePreference(app, "SMP_SSL", null);
        assertEquals("http://localhost", ConnectionHelper.getConnectionSettings(app).getURL());
        ConnectionHelper.clean(app);
        assertNull(ConnectionHelper.getConnectionSettings(app));
    }

    @Test
    public void credentialsAndPermissionsNeedEveryPart() {
        PreferencesHelper.savePreference(app, "SMP_USERNAME", "a");
        // A username without a password gives neither credentials nor an auth header.
        assertNull(CredentialsHelper.getCredentials(app));
        assertNull(CredentialsHelper.getBasicAuth(app));
        PreferencesHelper.savePreference(app, "SMP_PASSWORD", "b");
        assertEquals("Basic YTpi", CredentialsHelper.getBasicAuth(app));

        assertFalse(PermissionHelper.hasLoginPermission(app));
        PreferencesHelper.savePreferenceSet(app, "SMP_PERMISSIONS", Collections.singleton("mobile.login"));
        // The permission check is case-sensitive: only MOBILE.LOGIN grants sign-in.
        assertFalse(PermissionHelper.hasLoginPermission(app));
        PreferencesHelper.savePreferenceSet(app, "SMP_PERMISSIONS", Collections.singleton("MOBILE.LOGIN"));
        assertTrue(PermissionHelper.hasLoginPermission(app));
    }
}

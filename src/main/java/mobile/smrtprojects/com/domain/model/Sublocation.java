package mobile.smrtprojects.com.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import mobile.smrtprojects.com.util.Constants;

/**
 * A sublocation, stored from getData under the id of its location.
 */
@DatabaseTable(tableName = Constants.T_SUBLOCATION)
public class Sublocation implements Serializable {

    @DatabaseField(id = true, columnName = "ID")
    private Long id;

    @DatabaseField(columnName = "DESCRIPTION")
    private String description;

    /** Id of the location this sublocation belongs to */
    @DatabaseField(columnName = "LOCATION")
    private Long location;

    /**
     * No-argument constructor needed by ORMLite to build objects from rows read from the table.
     */
    public Sublocation() {
    }

    public Sublocation(Long id, String description, Long location) {
        this.id = id;
        this.description = description;
        this.location = location;
    }

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}

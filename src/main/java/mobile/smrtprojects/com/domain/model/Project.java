/*
 * Maps one row of the project table through ORMLite; instances are built either by the library or
 * by the two-argument constructor.
 */
package mobile.smrtprojects.com.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import mobile.smrtprojects.com.util.Constants;

/**
 * A project of the signed-in user's data, stored from getData.
 */
@DatabaseTable(tableName = Constants.T_PROJECT)
public class Project implements Serializable {

    @DatabaseField(id = true, columnName = "ID")
    private Long id;

    @DatabaseField(columnName = "DESCRIPTION")
    private String description;

    /**
     * ORMLite needs this no-argument constructor to create an object for each row a query returns.
     */
    public Project() {
    }

    public Project(Long id, String description) {
        this.id = id;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}

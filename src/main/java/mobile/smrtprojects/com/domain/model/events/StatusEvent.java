package mobile.smrtprojects.com.domain.model.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mobile.smrtprojects.com.util.Constants;

/**
 * Hold all information about changing the status of an item
 *
 *
 */
@DatabaseTable(tableName = Constants.T_STATUS_EVENT)
public class StatusEvent implements Serializable{

	/** Id of the event */
	@DatabaseField(generatedId = true, columnName = "ID")
	private Long id;
	/** Date when the event happened */
	@DatabaseField(canBeNull = false, columnName = "HAPPENED")
	private Date date;

	@DatabaseField(canBeNull = true, columnName = "ITEM_ID")
	private Long itemId;

	@DatabaseField(canBeNull = true, columnName = "ITEM_TAG")
	private String itemTag;

	@DatabaseField(canBeNull = false, columnName = "STATUS_ID")
	private Long statusId;

	/** Logged in user who recorded the event */
	@DatabaseField(canBeNull = false, columnName = "USER_NAME")
	private String userName;

	/**
	 * No-argument constructor needed by ORMLite to build objects from rows read from the table.
	 */
	public StatusEvent(){}
}

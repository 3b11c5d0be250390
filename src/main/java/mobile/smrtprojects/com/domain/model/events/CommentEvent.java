package mobile.smrtprojects.com.domain.model.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mobile.smrtprojects.com.util.Constants;

/**
 * Hold all information about commenting an item
 *
 *
 */
@DatabaseTable(tableName = Constants.T_COMMENT_EVENT)
public class CommentEvent implements Serializable{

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

	@DatabaseField(canBeNull = false, columnName = "COMMENT_")
	private String comment;

	/** Logged in user who recorded the event */
	@DatabaseField(canBeNull = false, columnName = "USER_NAME")
	private String userName;

	/**
	 * No-argument constructor needed by ORMLite to build objects from rows read from the table.
	 */
	public CommentEvent(){}
}

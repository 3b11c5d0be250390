package mobile.smrtprojects.com.domain.model.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mobile.smrtprojects.com.util.Constants;

/**
 * Hold one changed value of an item: the key of the changed field and its new value. Sent to the
 * server by saveItemChanges, and kept in the table until a save succeeds.
 *
 */
@DatabaseTable(tableName = Constants.T_EDIT_EVENT)
public class EditEvent implements Serializable{

	/** Id of the event */
	@DatabaseField(generatedId = true, columnName = "ID")
	private Long id;
	/** Date when the event happened */
	@DatabaseField(canBeNull = false, columnName = "HAPPENED")
	private Date date;

	/**
	 * Either ITEM_ID or ITEM_TAG identifies the item, depending on which constructor was used. The
	 * other stays null, so both columns allow null.
	 */
	@DatabaseField(canBeNull = true, columnName = "ITEM_ID")
	private Long itemId;

	@DatabaseField(canBeNull = true, columnName = "ITEM_TAG")
	private String itemTag;

	/** Key of the changed field, e.g. "status", "props.QUANTITY" or "attachment" */
	@DatabaseField(canBeNull = false, columnName = "KEY_")
	private String key;

	@DatabaseField(canBeNull = true, columnName = "VALUE_")
	private String value;

	/** Logged in user who recorded the event */
	@DatabaseField(canBeNull = false, columnName = "USER_NAME")
	private String userName;

	/**
	 * No-argument constructor needed by ORMLite to build objects from rows read from the table.
	 */
	public EditEvent(){}

	public EditEvent(Long itemId, String key, String value, Date date, String userName){
		this.itemId = itemId;
		this.key = key;
		this.value = value;
		this.date = date;
		this.userName = userName;
	}

	public EditEvent(String itemTag, String key, String value, Date date, String userName){
		this.itemTag = itemTag;
		this.key = key;
		this.value = value;
		this.date = date;
		this.userName = userName;
	}

	public Long getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public Long getItemId() {
		return itemId;
	}

	public String getItemTag() {
		return itemTag;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getUserName() {
		return userName;
	}
}

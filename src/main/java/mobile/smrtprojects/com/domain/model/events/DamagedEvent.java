/*
 * Records one change of an item's damaged state as a row in an OrmLite table, with the item named
 * either by its id or by its tag, along with when it happened and who recorded it.
 */
package mobile.smrtprojects.com.domain.model.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mobile.smrtprojects.com.util.Constants;

/**
 * Hold all information about marking an item as damaged or not damaged
 * 
 *
 */
@DatabaseTable(tableName = Constants.T_DAMAGED_EVENT)
public class DamagedEvent implements Serializable{
	
	/** Id of the event */
	@DatabaseField(generatedId = true, columnName = "ID")
	private Long id;
	/** Date when the event happened */
	@DatabaseField(canBeNull = false, columnName = "HAPPENED")
	private Date date;
	
	/**
	 * Set by the id constructor; null when the item is named by tag, which the nullable column
	 * allows.
	 */
	@DatabaseField(canBeNull = true, columnName = "ITEM_ID")
	private Long itemId;
	
	/**
	 * Set by the tag constructor; null when the event was built from an item id.
	 */
	@DatabaseField(canBeNull = true, columnName = "ITEM_TAG")
	private String itemTag;
	
	/**
	 * True when the item was marked damaged, false when it was marked not damaged.
	 */
	@DatabaseField(canBeNull = false, columnName = "DAMAGED")
	private boolean isDamaged;
	
	/** Logged in user who recorded the event */
	@DatabaseField(canBeNull = false, columnName = "USER_NAME")
	private String userName;
	
	/**
	 * Needed by OrmLite to create instances when reading rows; the id is generated by the database
	 * on insert.
	 */
	public DamagedEvent(){}

	public DamagedEvent(Long itemId,  boolean isDamaged, Date date, String userName){
		this.date = date;
		this.itemId = itemId;
		this.isDamaged = isDamaged;		
		this.userName = userName;
	}
	
	public DamagedEvent(String itemTag,  boolean isDamaged, Date date, String userName){
		this.date = date;
		this.itemTag = itemTag;
		this.isDamaged = isDamaged;		
		this.userName = userName;
	}

	public boolean isDamaged() {
		return isDamaged;
	}

	public void setIsDamaged(boolean isDamaged) {
		this.isDamaged = isDamaged;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public String getItemTag() {
		return itemTag;
	}

	public void setItemTag(String itemTag) {
		this.itemTag = itemTag;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}

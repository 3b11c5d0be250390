/*
 * Records linking an item to a parent item, or unlinking it, as a row in an OrmLite table. The
 * child item is named either by id or by tag through the two constructors. The parent is given by
 * id in both, and each event also stores its date and the recording user.
 */
package mobile.smrtprojects.com.domain.model.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mobile.smrtprojects.com.util.Constants;

/**
 * Hold all information about linking items
 * 
 *
 */
@DatabaseTable(tableName = Constants.T_LINK_EVENT)
public class LinkEvent implements Serializable{
	
	/** Id of the event */
	@DatabaseField(generatedId = true, columnName = "ID")
	private Long id;
	/** Date when the event happened */
	@DatabaseField(canBeNull = false, columnName = "HAPPENED")
	private Date date;
	
	/**
	 * Null when the event is built from a tag, which the nullable column allows.
	 */
	@DatabaseField(canBeNull = true, columnName = "ITEM_ID")
	private Long itemId;
	
	/**
	 * Null when the event is built from an item id.
	 */
	@DatabaseField(canBeNull = true, columnName = "ITEM_TAG")
	private String itemTag;
	
	/**
	 * This column may not be null, so both constructors take the parent id.
	 */
	@DatabaseField(canBeNull = false, columnName = "PARENT_ITEM_ID")
	private Long parentId;
	
	/**
	 * True for linking to the parent, false for unlinking from it.
	 */
	@DatabaseField(canBeNull = false, columnName = "IS_LINKING")
	private boolean isLinking;
	
	/** Logged in user who recorded the event */
	@DatabaseField(canBeNull = false, columnName = "USER_NAME")
	private String userName;
	
	/**
	 * Used by OrmLite when reading rows; it leaves every field unset, including the generated id.
	 */
	public LinkEvent(){}

	public LinkEvent(Long itemId, Long parentId, boolean isLinking, Date date, String userName){
		this.date = date;
		this.itemId = itemId;
		this.parentId = parentId;
		this.isLinking = isLinking;		
		this.userName = userName;
	}
	
	public LinkEvent(String itemTag, Long parentId, boolean isLinking, Date date, String userName){
		this.date = date;
		this.itemTag = itemTag;
		this.parentId = parentId;
		this.isLinking = isLinking;		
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

	public boolean isLinking() {
		return isLinking;
	}

	public void setIsLinking(boolean isLinking) {
		this.isLinking = isLinking;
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

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

/*
 * Records moving an item to a location, and optionally to a sublocation, as a row in an OrmLite
 * table. Each constructor names the item either by id or by tag, leaving the other null, and
 * stores the date and the recording user.
 */
package mobile.smrtprojects.com.domain.model.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mobile.smrtprojects.com.util.Constants;

/**
 * Hold all information about changing the location of an item
 * 
 *
 */
@DatabaseTable(tableName = Constants.T_LOCATION_EVENT)
public class LocationEvent implements Serializable{
	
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
	 * A null sublocation is allowed, while the location below is required by its column.
	 */
	@DatabaseField(canBeNull = true, columnName = "SUBLOCATION_ID")
	private Long sublocationId;
	@DatabaseField(canBeNull = false, columnName = "LOCATION_ID")
	private Long locationId;
	/** Logged in user who recorded the event */
	@DatabaseField(canBeNull = false, columnName = "USER_NAME")
	private String userName;
	
	/**
	 * Used by OrmLite when rows are read back; the id is filled in by the database on insert.
	 */
	public LocationEvent(){}
	
	/**
	 * Arguments run item, location, sublocation, date, user; the two location ids share a type, so
	 * swapping them is not caught at compile time.
	 */
	public LocationEvent(Long itemId, Long locationId, Long sublocationId,Date date,  String userName){
		this.date = date;
		this.itemId = itemId;
		this.locationId = locationId;
		this.userName = userName;
		this.sublocationId = sublocationId;
	}
	
	public LocationEvent(String itemTag, Long locationId, Long sublocationId, Date date, String userName){
		this.date = date;
		this.itemTag = itemTag;
		this.locationId = locationId;
		this.userName = userName;
		this.sublocationId = sublocationId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public Long getSublocationId() {
		return sublocationId;
	}

	public void setSublocationId(Long sublocationId) {
		this.sublocationId = sublocationId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}

package mobile.smrtprojects.com.domain.model;

/**
 * Item types the app treats on their own, matched against the item's "type".
 */
public enum ItemType {
    MATERIAL
}

package mobile.smrtprojects.com.domain;

/**
 * 
 * Data access object for item entity.
 *
 */
public class ItemDao{
}

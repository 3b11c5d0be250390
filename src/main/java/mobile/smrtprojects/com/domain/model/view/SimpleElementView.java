/*
 * A basic key, value and selected-flag element. Equality and hashing use only key and value, so
 * the selected flag doesn't affect equals or hash lookups. compareTo sorts for display, putting
 * selected items ahead of unselected ones and then ordering by value text and key text, ignoring
 * case.
 */
package mobile.smrtprojects.com.domain.model.view;

public class SimpleElementView<K,V> implements ElementView<K,V> {

    boolean selected;
    K key;
    V value;

    public SimpleElementView() {
	}

	public SimpleElementView(K key, V value, boolean selected) {
        super();
		this.key = key;
		this.selected = selected;
		this.value = value;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public void setKey(K key) {
		this.key = key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public void setValue(V value) {
		this.value = value;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleElementView)) {
            return false;
        }

        SimpleElementView that = (SimpleElementView) o;

        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        return !(value != null ? !value.equals(that.value) : that.value != null);

    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * The argument is cast directly, so comparing with anything but a SimpleElementView throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        SimpleElementView that = (SimpleElementView)another;
        // Returns -1 only when this item is selected and the other isn't; every other case falls
        // through to the value comparison.
        if(this.selected && !that.selected) {
            return -1;
        }
        else if(this.value != null) {
            if(that.value == null) {
                return -1;
            }
            else {
                int pivot = this.value.toString().toLowerCase().compareTo(that.value.toString().toLowerCase());
                if(pivot != 0) {
                    return pivot;
                }
            }
        }
        // Ties go to the keys, compared the same way; a null key here returns 0, and a non-null
        // key sorts before a null one.
        if(this.key == null) {
            return 0;
        }
        else if(that.key == null) {
            return -1;
        }
        else {
            return this.key.toString().toLowerCase().compareTo(that.key.toString().toLowerCase());
        }
    }
}

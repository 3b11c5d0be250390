/*
 * A plain data holder for a list item, made of an id, an image reference and up to three texts.
 * Equality and hashing use only the id and the three texts, so two items that differ only in image
 * are equal.
 */
package mobile.smrtprojects.com.domain.model.view;

public class ItemView {

    private Long id;
    private String image;
    private String text1;
    private String text2;
    private String text3;
    private String text4;

    public ItemView() {
	}

	/**
	 * Texts fill text1 to text3 in order, and the rest are ignored: (1L, img, "a", "b", "c", "d")
	 * drops "d". Fewer texts, or a null array, leave the remaining fields null.
	 */
	public ItemView(Long id, String image, String ... texts) {
		this.id = id;
		this.image = image;
		if(texts != null) {
			if(texts.length > 0) {
				this.text1 = texts[0];
			}
			if(texts.length > 1) {
				this.text2 = texts[1];
			}
			if(texts.length > 2) {
				this.text3 = texts[2];
			}
		}
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}
	
	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}
	
	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemView)) {
            return false;
        }

        ItemView itemView = (ItemView) o;

        // Each field is compared in a null-safe way, and two nulls count as equal.
        if (id != null ? !id.equals(itemView.id) : itemView.id != null) {
            return false;
        }
        if (text1 != null ? !text1.equals(itemView.text1) : itemView.text1 != null) {
            return false;
        }
        if (text2 != null ? !text2.equals(itemView.text2) : itemView.text2 != null) {
            return false;
        }
        return !(text3 != null ? !text3.equals(itemView.text3) : itemView.text3 != null);

    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, and nulls contribute 0, so equal items
        // hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (text1 != null ? text1.hashCode() : 0);
        result = 31 * result + (text2 != null ? text2.hashCode() : 0);
        result = 31 * result + (text3 != null ? text3.hashCode() : 0);
        return result;
    }
}

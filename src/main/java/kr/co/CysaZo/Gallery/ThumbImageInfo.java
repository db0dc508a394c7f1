/*
 * Mutable holder for one gallery thumbnail, with an id, a data string and a checked flag, exposed
 * both as public fields and through getters and setters.
 */
package kr.co.CysaZo.Gallery;

public class ThumbImageInfo {
	public String id;
	public String data;
	public boolean checkedState;

	public boolean getCheckedState() {
		return checkedState;
	}

	public String getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public void setCheckedState(boolean checkedState) {
		this.checkedState = checkedState;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}
}

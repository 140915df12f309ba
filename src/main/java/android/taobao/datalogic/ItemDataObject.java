/*
 * Holds one list item's payload with selected and changed flags. Both flags start false and
 * nothing links them, so callers set each one.
 */
package android.taobao.datalogic;

public class ItemDataObject{
	private boolean isSelected;
	private boolean isChanged;
	private Object mData;
	
	public Object getData(){
		return mData;
	}
	
	public boolean isChanged(){
		return isChanged;
	}
	
	public boolean isSelected(){
		return isSelected;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	
	public void setData(Object data){
		mData = data;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

/*
 * Lays list items out in rows. Given the available width, it decides how many items share a row
 * and the width, height and side padding of each item. In adjust mode the column count follows
 * from the base item width set by setColumnWidth. setColoumnNum switches to a fixed column count
 * with no way back. startProcessRealSize must run before the sizes are read, and it sets inited.
 */
package android.taobao.datalogic;

/**
 * 自动处理行列信息的类，通过设定宽度，实现列信息的调整，并且根据行宽调整itemView的相关参数
 * 
 *
 */
public class RichListRowManager {
	private int listItemCountOfRow = 1;
	private int columnSpacing = 10;
	private boolean stateFinish = false;
	private int basicViewWidth;
	private int basicViewHeight;
	private int viewWidth;
	private int itemHeight;
	private int horizontalPadding = 10;
	private int realRowPadding;
	public static final int COLOUMNS_ADJUST_MODE = 2;
	public static final int COLOUMNS_FIXED_MODE = 1;
	private int layoutMode = COLOUMNS_ADJUST_MODE;
	private boolean inited=false;
	

	public int getColumnSpacing() {
		return this.columnSpacing;
	}

	public int getItemHeight() {
		return this.itemHeight;
	}

	public int getListItemCountOfRow() {
		return this.listItemCountOfRow;
	}

	/**
	 * Before the list is finished, a partial last row is left out; afterwards it is counted. With
	 * 7 items and 3 per row that gives 2 rows, then 3.
	 */
	public int getListRowCount(int listitemCount) {
		int count=0;
		if (!stateFinish) {
			count = listitemCount / listItemCountOfRow;
		} else {
			count = listitemCount / listItemCountOfRow
					+ (listitemCount % listItemCountOfRow == 0 ? 0 : 1);

		}
		return count;
	}

	/**
	 * Maps a row index to the index of that row's first item.
	 */
	public int getRawPosition(int position) {
		return position * this.listItemCountOfRow;
	}
	
	public int getRealItemWidth(){
		return realItemWidth;
	}

	public int getRealRowPadding() {
		return this.realRowPadding;
	}

	public boolean isInited() {
		return this.inited;
	}

	/**
	 * 使用固定的列数，列宽将根据可用宽度计算
	 * 
	 * @param coloumnNum
	 */
	public void setColoumnNum(int coloumnNum) {
		this.listItemCountOfRow = coloumnNum;
		layoutMode = COLOUMNS_FIXED_MODE;
	}

	/**
	 * 设定标准的item宽度，将据此进行行列调整
	 * 
	 * @param width
	 * @param height
	 */
	public void setColumnWidth(int width, int height) {
		this.basicViewWidth = width;
		this.basicViewHeight = height;
	}

	
	public void setHorizontalPadding(int padding) {
		this.horizontalPadding = padding;
	}

	public void setHorizontalSpacing(int spacing) {
		this.columnSpacing = spacing;

	}

	public void setStateFinish(boolean stateFinish) {
		this.stateFinish = stateFinish;
		
	}
	
	private int realItemWidth;
	private int availableWidth;
	public void startProcessRealSize(int width) {
		this.availableWidth=width;
		if(layoutMode==COLOUMNS_ADJUST_MODE){
			// Example: width 480, spacing 10, padding 10 and a 140x200 base give (480+10-20)/150 =
			// 3 columns, item width (460-20)/3 = 146, row padding 460%3/2+10 = 10, and height
			// 200/140*146 = 208. A width too small for one column makes the count 0, and the next
			// division throws ArithmeticException.
			listItemCountOfRow = (availableWidth + this.columnSpacing
					- horizontalPadding * 2)
					/ (this.basicViewWidth + this.columnSpacing);
			
			realItemWidth=(availableWidth-horizontalPadding*2-(listItemCountOfRow-1)
					*columnSpacing)/ listItemCountOfRow;
			realRowPadding=(availableWidth-horizontalPadding*2)%listItemCountOfRow/2+horizontalPadding;
			itemHeight=(int)((basicViewHeight/(double)basicViewWidth)*(realItemWidth));
			// Items never get shorter than the base height.
			if(basicViewHeight>itemHeight){
				itemHeight=basicViewHeight;
			}
		}else{
			// Fixed mode example: 2 columns in 480 gives (480+10-20)/2-10 = 225.
			realItemWidth=(availableWidth+this.columnSpacing
					-horizontalPadding*2)/listItemCountOfRow-columnSpacing;
			itemHeight=(int)((basicViewHeight/(double)basicViewWidth)*(realItemWidth));
			realRowPadding=columnSpacing;
			if(basicViewHeight>itemHeight){
				itemHeight=basicViewHeight;
			}
		}
		inited=true;
	}

}

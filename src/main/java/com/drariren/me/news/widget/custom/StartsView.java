/*
 * Shows a money amount as a grid of star bitmaps, with one bitmap per unit of each decimal digit,
 * or a single placeholder image when the amount is zero. setMoney splits the amount into per-digit
 * counts and derives the columns from the layout width. It then sizes the view height from the row
 * count. onDraw fills the cells in row-major order. The bitmaps are static, decoded by the
 * two-argument constructor, and shared by all instances. Every cell is sized by the stars_2
 * bitmap.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drariren.me.news.R;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.KJLoger;

/***
 * 积分capital用点阵显示 starsView
 * 
 */
public class StartsView extends View {
	private KJBitmap kjBitmap;
	private Paint paint;
	/**
	 * These are static so each image is decoded once and reused by every StartsView.
	 */
	private static Bitmap start1NumImg = null;
	private static Bitmap start2NumImg = null;
	private static Bitmap start3NumImg = null;
	private static Bitmap start4NumImg = null;
	private static Bitmap start5NumImg = null;
	private static Bitmap gongyiImg = null;
	
	private int countNum;
	private int start1Num;
	private int start2Num;
	private int start3Num;
	private int start4Num;
	private int start5Num;
	
	private int cols;
	private int row;

	public StartsView(Context context) {
		super(context);
	}

	public StartsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		// Each image is decoded only if no earlier instance has loaded it already.
		if (start5NumImg == null) 
		start5NumImg = BitmapCreate.bitmapFromResource(getResources(), R.drawable.stars_5, 0,0);
		
		if (start4NumImg == null) 
		start4NumImg = BitmapCreate.bitmapFromResource(getResources(), R.drawable.stars_4, 0,0);
		
		if (start3NumImg == null) 
		start3NumImg = BitmapCreate.bitmapFromResource(getResources(), R.drawable.stars_3, 0,0);
		
		if (start2NumImg == null) 
		start2NumImg = BitmapCreate.bitmapFromResource(getResources(), R.drawable.stars_2, 0,0);
		
		if (start1NumImg == null) 
		start1NumImg = BitmapCreate.bitmapFromResource(getResources(), R.drawable.stars_1, 0,0);
		
		if (gongyiImg == null)
			gongyiImg = BitmapCreate.bitmapFromResource(getResources(), R.drawable.mission_gongyi_liang, 0,0);
	}

	public StartsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// A zero total draws only the placeholder image, at the top-left corner.
			if (countNum == 0) {
				canvas.drawBitmap(gongyiImg, 0, 0, null);
			} else {
				for (int i = 0; i < row; i++) {
					for (int j = 0; j < cols; j++) {
						// Cells run in row-major order through consecutive ranges: hundreds
						// stars_1, tens stars_5, ones stars_4, tenths stars_3, hundredths stars_2.
						// For 123.45 that gives cell 0 stars_1, cells 1-2 stars_5, cells 3-5
						// stars_4, cells 6-9 stars_3 and cells 10-14 stars_2.
						int index = cols * i + j;
						if (index < start1Num) {
							canvas.drawBitmap(start1NumImg, start2NumImg.getWidth() * j, start2NumImg.getHeight()*i, paint);
						} else if (index >= start1Num && index < start5Num+start1Num) {
							canvas.drawBitmap(start5NumImg, start2NumImg.getWidth() * j, start2NumImg.getHeight()*i, paint);
						} else if (index >= start5Num+start1Num && index < start5Num+start1Num+start4Num) {
							canvas.drawBitmap(start4NumImg, start2NumImg.getWidth() * j, start2NumImg.getHeight()*i, paint);
						} else if(index >= start5Num+start1Num + start4Num && index < start5Num+start1Num+start4Num + start3Num){
							canvas.drawBitmap(start3NumImg, start2NumImg.getWidth() * j, start2NumImg.getHeight()*i, paint);
						} else if(index >= start5Num+start1Num + start4Num + start3Num && index < countNum){
							canvas.drawBitmap(start2NumImg, start2NumImg.getWidth() * j, start2NumImg.getHeight()*i, paint);
						}else if (cols * i + j == countNum - 1) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any drawing exception is logged, and the rest of the grid is skipped.
			KJLoger.exception(e);
		}
	}

	/**
	 * 设置金额
	 * 例：100.00
	 * 百位为 1个, 十位 0个，个位 0个，小数点后十位 0个，小数点后个位 0个
	 * @param money
	 */
	public void setMoney(String money) {
		// This check sits outside the try block, so a null or empty string reaches the caller as
		// an exception.
		if (TextUtils.isEmpty(money)) {
			throw new IllegalArgumentException("money is null or ");
		}
		try {
			int index = money.indexOf(".");
			// A value without a dot gets ".00" appended and is parsed again, so "5" becomes
			// "5.00".
			if(index == -1) {
				setMoney(money + ".00");
			} else {
				// For "123.45" the integer part 123 gives start1Num 1, start5Num 2 and start4Num
				// 3. An integer part of 1000 or more puts everything above the tens into
				// start1Num, so 1234 gives 12.
				int temp = Integer.parseInt(money.substring(0, index));
				start1Num = temp/100;
				start5Num = temp % 100 / 10;
				start4Num = temp % 10;
				
				// The fraction 45 gives start3Num 4 and start2Num 5, so countNum becomes 15.
				temp = Integer.parseInt(money.substring(index+1, money.length()));
				start3Num = temp/10;
				start2Num = temp%10;
				countNum = start1Num + start2Num + start3Num + start4Num + start5Num;
				
				// A layout width of 300px with 30px cells gives 10 columns, and 15 stars then need
				// 2 rows. A width smaller than one cell makes cols 0, and the modulo then throws
				// an ArithmeticException, which is caught and logged.
				cols = getLayoutParams().width/this.start2NumImg.getWidth();
				row = countNum%cols == 0 ? countNum/cols : countNum/cols+1;
				ViewGroup.LayoutParams params = getLayoutParams();
				// A zero amount is only as tall as the placeholder. Otherwise the height is rows
				// times the cell height.
				if (countNum == 0)
					params.height = gongyiImg.getHeight();
				else
					params.height = row*this.start2NumImg.getHeight();
				setLayoutParams(params);
			}
		} catch (Exception e) {
			// Non-numeric input throws a NumberFormatException, which is logged, and counts set
			// before the failure stay as they are.
			KJLoger.exception(e);
		}
		
	}
}

/*
 * Draws a line chart from a map of index to LineChartEntity. setData stores the map and finds the
 * largest amount. Each onDraw calls init to work out the y step, the origin and the gridline
 * spacing from the current size, then draws the grid and the data. The grid has dashed vertical
 * lines and horizontal lines labelled in steps of scaleMoney. Each entry gets a time label, a dot,
 * its amount and a segment to the next entry. Keys must run from 0 to size - 1, because entries
 * are looked up by position.
 */
package com.drariren.me.news.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drariren.me.news.entity.LineChartEntity;

import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;

@SuppressLint("DrawAllocation")
public class LineChartView extends View {
	private Paint mPaintDataValue; // 画数据折线
	private Paint mPaintChartYLine; // 画Y轴线(竖着的)
	private Paint mPaintChartXLine; // 画X轴线(横着的)
	private Paint mPaintTextValue; // 画刻度
	private Paint mPaintDataTextValue; // 画数据点上的数值和X坐标
	
	private Path path;
	
	/**
	 * Margin in px around the plot area; y labels are centred at Margin / 2.
	 */
	private int Margin = 100; // 边界距离(距离指明位置)
	private int Xscale = 20;// 刻度大小
	private int Yscale = 20;// 刻度大小
	
	private int Xpoint;// 原点坐标
	private int Ypoint;// 原点坐标
	private HashMap<Integer, LineChartEntity> dataTotal; // 数据源
	private int maxValue; // 数据源内最大值

	/**
	 * The vertical lines run offsetY above the top of the grid, and the horizontal lines run
	 * offsetX past the last column.
	 */
	private int offsetX = 25;// x轴偏移量
	private int offsetY = 25;// y轴偏移量
	private int xScaleNum = 7; // x轴刻度个数
	private int yScaleNum = 5; // y轴刻度个数
	private int scaleMoney; // y轴刻度数值
	
	private Point currentPoint;
	
	private float circleRadius = 4; // 圆点半径
	
	public LineChartView(Context context) {
		this(context, null);
	}
	
	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaintDataValue = new Paint();
		mPaintDataValue.setAntiAlias(true);
		mPaintDataValue.setColor(Color.parseColor("#ea3a3a"));
		mPaintDataValue.setStyle(Paint.Style.STROKE);
		mPaintDataValue.setStrokeWidth(2);
		
		mPaintChartYLine = new Paint();
		mPaintChartYLine.setAntiAlias(true);
		mPaintChartYLine.setStyle(Paint.Style.STROKE);
		mPaintChartYLine.setColor(Color.parseColor("#cccccc"));
		path = new Path();
		PathEffect effect = new DashPathEffect(new float[]{5,5,5,5}, 1);
		mPaintChartYLine.setPathEffect(effect);
		
		mPaintChartXLine = new Paint();
		mPaintChartXLine.setAntiAlias(true);
		mPaintChartXLine.setStyle(Paint.Style.STROKE);
		mPaintChartXLine.setColor(Color.parseColor("#cccccc"));
		
		mPaintTextValue = new Paint();
		mPaintTextValue.setAntiAlias(true);
		mPaintTextValue.setColor(Color.parseColor("#cccccc"));
		mPaintTextValue.setTextAlign(Paint.Align.CENTER);
		mPaintTextValue.setTextSize(24);
		
		mPaintDataTextValue = new Paint();
		mPaintDataTextValue.setAntiAlias(true);
		mPaintDataTextValue.setColor(Color.parseColor("#40aacf"));
		mPaintDataTextValue.setTextAlign(Paint.Align.CENTER);
		mPaintDataTextValue.setTextSize(24);
	}
	
	/**
	 * 设置数据源
	 * @param data
	 */
	public void setData(HashMap<Integer, LineChartEntity> data) {
		// Null or empty data is ignored and the earlier data stays.
		if (data != null && data.size() > 0) {
			dataTotal = data;
			// One x column per entry.
			xScaleNum = data.size();
			getMaxValue(data);
			invalidate();
		}
	}
	
	/**
	 * 找出集合中的最大值
	 * @param data
	 */
	private void getMaxValue(HashMap<Integer, LineChartEntity> data) {
		// Key 0 must exist; it seeds the maximum before every key is scanned.
		maxValue = data.get(0).getMoney();
		for (int j : data.keySet()) {
			if (data.get(j).getMoney() > maxValue){
				maxValue = data.get(j).getMoney();
			}
		}
	}
	
	/**
	 * 计算y轴刻度数值、原点坐标和刻度大小
	 */
	public void init() {
		// maxValue / yScaleNum is integer division, done before ceil, so it rounds down: 1234 / 5
		// gives 246. A result of 0 (a maximum below 5) falls back to 1000.
		scaleMoney = (int)Math.ceil(maxValue / yScaleNum);
		Log.i("zzzz", "分段--" + scaleMoney);
		scaleMoney = scaleMoney == 0 ? 1000 : scaleMoney;
		// The origin sits offsetX to the right of the left margin and Margin above the bottom. At
		// height 600, Ypoint is 500 and Yscale is (600 - 200) / 5 = 80.
		Xpoint = Margin + offsetX;
		// Y轴上从原点到顶部的距离
		Ypoint = getHeight() - Margin;
		// X轴刻度 (a single entry takes the whole width)
		Xscale = (getWidth() - (Margin * 2)) / Math.max(xScaleNum - 1, 1);
		// Y轴刻度
		Yscale = (getHeight() - (Margin * 2)) / yScaleNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		drawTable(canvas);
		drawData(canvas);
	}

	private void drawTable(Canvas canvas) {		
		Paint.FontMetrics metrics = mPaintTextValue.getFontMetrics();
		float w = mPaintTextValue.measureText(scaleMoney + "");
		float h = Math.abs(metrics.ascent + metrics.descent);
		// 画Y轴线(竖着的); none when the view is too narrow for a positive step
		for (int i = 0; Xscale > 0 && Xscale * i <= getWidth() - Margin; i++) {
			int startX = Xpoint + Xscale * i;
			int startY = Ypoint;
			// Each vertical line rises from the x axis to offsetY above the top gridline.
			int stopY = Ypoint - yScaleNum * Yscale - offsetY;
			
			path.moveTo(startX, startY);
			path.lineTo(startX, stopY);
			canvas.drawPath(path, mPaintChartYLine);
		}
		// 画X轴线(横着的)
		int i = 0;
		// Horizontal gridlines go up from the axis every Yscale px while they stay below the top
		// margin. Each is labelled scaleMoney * i at x = Margin / 2. None when the view is too low
		// for a positive step.
		while (Yscale > 0 && (Ypoint - Yscale * i) >= Margin) {
			//刻度
			int startX = Xpoint - offsetX;
			int startY = Ypoint - Yscale * i;
			String text = (scaleMoney * i)+"";
			
			// 线
			int lineStopX = Xpoint + Xscale * (xScaleNum - 1) + offsetX;
			
			// Each horizontal line runs from the left margin to offsetX past the last data column.
			canvas.drawLine(startX, Ypoint - Yscale * i, lineStopX, Ypoint - Yscale * i,
					mPaintChartXLine);
			// 刻度
			canvas.drawText(scaleMoney * i + "", Margin / 2, Ypoint - Yscale
					* i + h/2, mPaintTextValue);
			i++;
		}
	}

	/***
	 * 画数据点
	 * 
	 * @param canvas
	 */
	private void drawData(Canvas canvas) {
		try {
			Paint.FontMetrics metrics = mPaintTextValue.getFontMetrics();
			float w = mPaintTextValue.measureText(dataTotal.get(0).getTime());
			float h = Math.abs(metrics.ascent + metrics.descent);
			int len = dataTotal.size();
			for (int i = 0; i < len; i++) {
				// Each entry has its own try, so a failing entry, such as a missing key, skips
				// only that entry's drawing.
				try {
					int tmpX = Xpoint + Xscale * i;
					// Time labels sit a quarter margin above the bottom edge, under their columns.
					int tmpY = getHeight() - Margin/4;			
					canvas.drawText(dataTotal.get(i).getTime(), tmpX, tmpY, mPaintTextValue);
					
					canvas.drawCircle(tmpX, calY(dataTotal.get(i).getMoney()), circleRadius,
							mPaintDataValue);
					canvas.drawText(dataTotal.get(i).getMoney()+"", tmpX, calY(dataTotal.get(i).getMoney())-10,
							mPaintDataTextValue);
					if (i < len - 1) {
						// Only the x ends are pulled in by the dot radius, so each segment starts
						// and ends at the side of its dots instead of their centres.
						canvas.drawLine(Xpoint + Xscale * i + circleRadius,
								calY(dataTotal.get(i).getMoney()),
								Xpoint + Xscale * (i + 1) - circleRadius,
								calY(dataTotal.get(i + 1).getMoney()),
								mPaintDataValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 计算y轴坐标
	 * 
	 * @param money
	 * @return
	 */
	private float calY(int money) {
		// Amounts map linearly, with scaleMoney per Yscale pixels, in integer arithmetic. With
		// scaleMoney 246, Yscale 80 and Ypoint 500, an amount of 1234 gives 1234 * 80 / 246 = 401,
		// so y = 99.
		try {
			int inMin = 0;
			int inMax = scaleMoney;
			float y = 0;
			if (money == 0) {
				y = Ypoint;
			} else {
				y = Ypoint - (money - inMin) * Yscale / (inMax - inMin);
			}
			return y;
		} catch (Exception e) {
			// If the arithmetic throws, the point goes to y 0, the top edge of the view.
			return 0;
		}
	}

}

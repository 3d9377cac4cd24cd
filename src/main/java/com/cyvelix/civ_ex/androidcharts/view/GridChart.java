/*
 * Abstract View that draws a chart frame of two stacked areas, both computed from the view size
 * and the margins: the first gets two thirds of the height left after the top, middle and bottom
 * margins, and the second gets the rest. onDraw paints a dashed grid, borders, axes, Y labels from
 * getAxisYTitle, X labels from getAxisXTitle with overlapping ones skipped, and a crosshair.
 * onTouchEvent records the touch point and tells each registered ITouchEventResponse. Styling is
 * set through setters, and adjustScreenWidthHeight scales the margins and font from a 480x800
 * design.
 */
package com.cyvelix.civ_ex.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表网格：上下两个区域（第一区域价格，第二区域成交量），画边框、经纬线、坐标轴、刻度和触摸十字线。
 * 刻度文字由子类按位置给出；本类不填背景，背景色设为视图的背景。
 */
public abstract class GridChart extends View implements ITouchEventNotify {

	/** 尺寸按此屏幕设计，adjustScreenWidthHeight 按实际屏幕缩放 */
	public static final int DEFAULT_SCREEN_WIDTH = 480;
	public static final int DEFAULT_SCREEN_HEIGHT = 800;

	public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
	public static final int DEFAULT_AXIS_COLOR = Color.LTGRAY;
	public static final int DEFAULT_LINE_COLOR = Color.GRAY;
	public static final int DEFAULT_FONT_COLOR = Color.WHITE;
	public static final int DEFAULT_CROSS_LINES_COLOR = Color.CYAN;
	public static final int DEFAULT_LATITUDE_NUM = 4;
	public static final int DEFAULT_LONGITUDE_NUM = 4;
	public static final float DEFAULT_FONT_SIZE = 16f;
	/** 左边留给纵轴刻度 */
	public static final float DEFAULT_AXIS_MARGIN_LEFT = 70f;
	public static final float DEFAULT_AXIS_MARGIN_RIGHT = 1f;
	/** 第一区域上方留两行文字（所选点的开高低收和均线值） */
	public static final float DEFAULT_AXIS_MARGIN_TOP = 52f;
	/** 两区域之间留一行文字（所选点的量和量均线值） */
	public static final float DEFAULT_AXIS_MARGIN_MIDDLE = 30f;
	/** 第二区域下方留给横轴刻度 */
	public static final float DEFAULT_AXIS_MARGIN_BOTTOM = 24f;

	/** 第一区域 */
	protected static final int AREA_FIRST = 0;
	/** 第二区域 */
	protected static final int AREA_SECOND = 1;

	/**
	 * Both ratios stay 1 until adjustScreenWidthHeight runs; they are protected so subclasses can
	 * scale their own sizes the same way.
	 */
	protected float ratioWidth = 1f;
	protected float ratioHeight = 1f;
	/** 触摸后显示十字线，并有选中的数据 */
	protected boolean displayCrossXOnTouch;
	/** 最后一次触摸的位置 */
	protected PointF touchPoint;

	/**
	 * Mirrored into the View background by each constructor and by setBackgroudColor.
	 */
	private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
	private int axisFirstColor = DEFAULT_AXIS_COLOR;
	private int axisSecondColor = DEFAULT_AXIS_COLOR;
	private int borderColor = DEFAULT_AXIS_COLOR;
	private int latitudeColor = DEFAULT_LINE_COLOR;
	private int longitudeColor = DEFAULT_LINE_COLOR;
	private int latitudeFontColor = DEFAULT_FONT_COLOR;
	private int longitudeFontColor = DEFAULT_FONT_COLOR;
	private int crossLinesColor = DEFAULT_CROSS_LINES_COLOR;
	private int latitudeNum = DEFAULT_LATITUDE_NUM;
	private int longitudeNum = DEFAULT_LONGITUDE_NUM;
	private float fontSize = DEFAULT_FONT_SIZE;
	private float axisMarginLeft = DEFAULT_AXIS_MARGIN_LEFT;
	private float axisMarginRight = DEFAULT_AXIS_MARGIN_RIGHT;
	private float axisMarginTop = DEFAULT_AXIS_MARGIN_TOP;
	private float axisMarginMiddle = DEFAULT_AXIS_MARGIN_MIDDLE;
	private float axisMarginBottom = DEFAULT_AXIS_MARGIN_BOTTOM;
	private boolean displayAxisXTitle;
	private boolean displayAxisYTitle;
	private boolean displayLatitude;
	private boolean displayLongitude;

	/**
	 * Responses are notified in the order they were added, and adding the same one twice notifies
	 * it twice.
	 */
	private List<ITouchEventResponse> notifyList = new ArrayList<ITouchEventResponse>();

	public GridChart(Context context) {
		super(context);
		// onDraw fills nothing, so the View background is what shows behind the grid.
		super.setBackgroundColor(backgroundColor);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setBackgroundColor(backgroundColor);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setBackgroundColor(backgroundColor);
	}

	/**
	 * 横轴上 x 处的刻度文字，null 不画。
	 */
	protected abstract String getAxisXTitle(float x);

	/**
	 * 纵轴刻度文字，percent 为从区域底部起的高度比例（0..1），null 不画。
	 */
	protected abstract String getAxisYTitle(int area, float percent);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF firstRect = getChartFirstRect();
		RectF secondRect = getChartSecondRect();

		// New Paint objects are built on every frame, so no paint state carries over between
		// draws.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Paint dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setStyle(Paint.Style.STROKE);
		// Dashes of 3 px with gaps of 3 px.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 0));

		// 纬线：第一区域 latitudeNum 等分，第二区域二等分
		if (displayLatitude) {
			dashPaint.setColor(latitudeColor);
			Path path = new Path();
			// Only inner lines are drawn, since the border covers 0 and latitudeNum. Example:
			// latitudeNum 4, height 200, bottom 300 gives y = 250, 200, 150.
			for (int i = 1; i < latitudeNum; i++) {
				float y = firstRect.bottom - firstRect.height() * i / latitudeNum;
				path.moveTo(firstRect.left, y);
				path.lineTo(firstRect.right, y);
			}
			// The second area always gets a single middle line, whatever latitudeNum is.
			path.moveTo(secondRect.left, secondRect.centerY());
			path.lineTo(secondRect.right, secondRect.centerY());
			canvas.drawPath(path, dashPaint);
		}
		// 经线：两个区域 longitudeNum 等分
		if (displayLongitude) {
			dashPaint.setColor(longitudeColor);
			Path path = new Path();
			for (int i = 1; i < longitudeNum; i++) {
				// Both areas share left and right, so each x serves both. Example: longitudeNum 4,
				// left 70, width 400 gives x = 170, 270, 370.
				float x = firstRect.left + firstRect.width() * i / longitudeNum;
				path.moveTo(x, firstRect.top);
				path.lineTo(x, firstRect.bottom);
				path.moveTo(x, secondRect.top);
				path.lineTo(x, secondRect.bottom);
			}
			canvas.drawPath(path, dashPaint);
		}

		// 边框
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		// Borders come before the axes, so the axis colours paint over the left and bottom edges.
		canvas.drawRect(firstRect, paint);
		canvas.drawRect(secondRect, paint);
		// 坐标轴：各区域的左边和底边
		paint.setColor(axisFirstColor);
		canvas.drawLine(firstRect.left, firstRect.top, firstRect.left, firstRect.bottom, paint);
		canvas.drawLine(firstRect.left, firstRect.bottom, firstRect.right, firstRect.bottom, paint);
		paint.setColor(axisSecondColor);
		canvas.drawLine(secondRect.left, secondRect.top, secondRect.left, secondRect.bottom, paint);
		canvas.drawLine(secondRect.left, secondRect.bottom, secondRect.right, secondRect.bottom, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this is the full line height.
		float textHeight = fm.descent - fm.ascent;
		String title;
		// 纵轴刻度：写在左边距里，靠右对齐，最上和最下的不出区域
		if (displayAxisYTitle) {
			paint.setColor(latitudeFontColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			// The range is inclusive, giving latitudeNum+1 labels; for 4 these are at percent 0,
			// 0.25, 0.5, 0.75 and 1, matching the border and the dashed lines.
			for (int i = 0; i <= latitudeNum; i++) {
				title = getAxisYTitle(AREA_FIRST, (float) i / latitudeNum);
				if (title != null) {
					float y = firstRect.bottom - firstRect.height() * i / latitudeNum;
					// Right-aligned at left - 2, so the text ends 2 px inside the left margin.
					canvas.drawText(title, firstRect.left - 2, titleBaseline(y, firstRect, textHeight, fm), paint);
				}
			}
			// Three labels at 0, 0.5 and 1, matching the second area's bottom, middle line and
			// top.
			for (int i = 0; i <= 2; i++) {
				title = getAxisYTitle(AREA_SECOND, i / 2f);
				if (title != null) {
					float y = secondRect.bottom - secondRect.height() * i / 2;
					canvas.drawText(title, secondRect.left - 2, titleBaseline(y, secondRect, textHeight, fm), paint);
				}
			}
		}
		// 横轴刻度：写在第二区域下方，两端的贴边，中间的居中于经线；与已画的重叠时不画
		if (displayAxisXTitle) {
			paint.setColor(longitudeFontColor);
			paint.setTextAlign(Paint.Align.LEFT);
			// Subtracting ascent puts the top of the text at the second area's bottom, and the
			// extra 2 px separates it from the axis.
			float y = secondRect.bottom - fm.ascent + 2;
			float gap = paint.measureText(" ");
			// The right-end label is asked for just inside the area and reserved first,
			// right-aligned to the right edge; the other labels must end a gap before lastLeft.
			String lastTitle = getAxisXTitle(firstRect.right - 1);
			float lastLeft = lastTitle == null ? firstRect.right : firstRect.right - paint.measureText(lastTitle);
			// Starting a gap left of the area lets the first label, which begins exactly at the
			// left edge, pass the check.
			float drawnRight = firstRect.left - gap;
			for (int i = 0; i < longitudeNum; i++) {
				float x = firstRect.left + firstRect.width() * i / longitudeNum;
				title = getAxisXTitle(x);
				if (title != null) {
					float width = paint.measureText(title);
					// The first label starts at the area's left edge and the others are centred on
					// their longitude line; the right end is covered by lastTitle, not by this
					// loop.
					float left = i == 0 ? x : x - width / 2;
					// Example: left 70, width 400, gap 4, all labels 80 wide, so lastLeft is 390.
					// Label i=0 at 70 is drawn and drawnRight becomes 150. Label i=1 at 130 is
					// under 154 and is skipped. Label i=2 at 230 is drawn and drawnRight becomes
					// 310. Label i=3 at 330 would end at 414, which is past 390, so it is skipped.
					if (left >= drawnRight + gap && left + width + gap <= lastLeft) {
						canvas.drawText(title, left, y, paint);
						drawnRight = left + width;
					}
				}
			}
			// Drawn whenever it is non-null, even if it is wider than the area.
			if (lastTitle != null) {
				canvas.drawText(lastTitle, lastLeft, y, paint);
			}
		}

		// 十字线：竖线贯穿两个区域，横线在触摸所在的区域
		if (displayCrossXOnTouch && touchPoint != null) {
			paint.setColor(crossLinesColor);
			paint.setStrokeWidth(1);
			// Clamped so the vertical line stays within the areas' horizontal span.
			float x = Math.max(firstRect.left, Math.min(firstRect.right, touchPoint.x));
			canvas.drawLine(x, firstRect.top, x, firstRect.bottom, paint);
			canvas.drawLine(x, secondRect.top, x, secondRect.bottom, paint);
			// A touch in the middle margin between the areas gets only the vertical line.
			if (touchPoint.y >= firstRect.top && touchPoint.y <= firstRect.bottom) {
				canvas.drawLine(firstRect.left, touchPoint.y, firstRect.right, touchPoint.y, paint);
			} else if (touchPoint.y >= secondRect.top && touchPoint.y <= secondRect.bottom) {
				canvas.drawLine(secondRect.left, touchPoint.y, secondRect.right, touchPoint.y, paint);
			}
		}
	}

	/**
	 * 刻度文字的基线：文字竖直居中于 y，但不超出区域。
	 */
	private float titleBaseline(float y, RectF rect, float textHeight, FontMetrics fm) {
		// Example: area top 52, text height 20, a label at y = 52 would start at 42, so it is
		// pushed down to 52. At a bottom of 300, a label at y = 300 would end at 310, so it moves
		// up to start at 280.
		float top = y - textHeight / 2;
		if (top < rect.top) {
			top = rect.top;
		}
		if (top + textHeight > rect.bottom) {
			top = rect.bottom - textHeight;
		}
		return top - fm.ascent;
	}

	/**
	 * 在图表区域里按下或移动时显示十字线并通知响应对象；在区域外按下时取消十字线。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			RectF firstRect = getChartFirstRect();
			RectF secondRect = getChartSecondRect();
			float x = event.getX();
			float y = event.getY();
			// The hit area runs from the first area's top to the second area's bottom, including
			// the middle margin between them.
			if (x >= firstRect.left && x <= firstRect.right && y >= firstRect.top && y <= secondRect.bottom) {
				touchPoint = new PointF(x, y);
				displayCrossXOnTouch = true;
				notifyEventAll(this);
			} else if (action == MotionEvent.ACTION_DOWN) {
				displayCrossXOnTouch = false;
			}
			invalidate();
			// Press and move are always consumed, so this view keeps getting the gesture; up and
			// cancel fall through to View.
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 第一区域（价格），视图坐标。
	 */
	public RectF getChartFirstRect() {
		float left = axisMarginLeft;
		float top = axisMarginTop;
		float right = getWidth() - axisMarginRight;
		float height = getHeight() - axisMarginTop - axisMarginMiddle - axisMarginBottom;
		// Example: a height of 800 with the default margins 52, 30 and 24 leaves 694. The first
		// area runs from 52 to about 514.7, and the second from about 544.7 to 776.
		return new RectF(left, top, right, top + height * 2 / 3);
	}

	/**
	 * 第二区域（成交量），视图坐标。
	 */
	public RectF getChartSecondRect() {
		RectF firstRect = getChartFirstRect();
		// Shares left and right with the first area and ends at the bottom margin, taking the
		// remaining third.
		return new RectF(firstRect.left, firstRect.bottom + axisMarginMiddle, firstRect.right,
				getHeight() - axisMarginBottom);
	}

	/**
	 * 按屏幕与设计屏幕（480x800）的比例缩放边距和字号。
	 */
	public void adjustScreenWidthHeight(int screenWidth, int screenHeight) {
		// Example: 720x1280 gives ratios 1.5 and 1.6, so left 105, top 83.2, middle 48, bottom
		// 38.4, and font round(16 × 1.5) = 24. The right margin is not scaled.
		ratioWidth = (float) screenWidth / DEFAULT_SCREEN_WIDTH;
		ratioHeight = (float) screenHeight / DEFAULT_SCREEN_HEIGHT;
		axisMarginLeft = DEFAULT_AXIS_MARGIN_LEFT * ratioWidth;
		axisMarginTop = DEFAULT_AXIS_MARGIN_TOP * ratioHeight;
		axisMarginMiddle = DEFAULT_AXIS_MARGIN_MIDDLE * ratioHeight;
		axisMarginBottom = DEFAULT_AXIS_MARGIN_BOTTOM * ratioHeight;
		fontSize = Math.round(DEFAULT_FONT_SIZE * Math.min(ratioWidth, ratioHeight));
		invalidate();
	}

	@Override
	public void addNotify(ITouchEventResponse touchNotify) {
		notifyList.add(touchNotify);
	}

	@Override
	public void removeNotify(int nIndex) {
		// Removes by position in insertion order; an index out of range throws.
		notifyList.remove(nIndex);
	}

	@Override
	public void removeAllNotify() {
		notifyList.clear();
	}

	@Override
	public void notifyEventAll(GridChart cv) {
		// Each response receives this chart in registration order, on the thread that delivered
		// the touch.
		for (ITouchEventResponse response : notifyList) {
			response.notifyEvent(cv);
		}
	}

	public int getBackgroudColor() {
		return backgroundColor;
	}

	/**
	 * 背景色即视图背景，子类用它遮盖左边距。
	 */
	public void setBackgroudColor(int backgroundColor) {
		// Also sets the View background, keeping the two values equal.
		this.backgroundColor = backgroundColor;
		super.setBackgroundColor(backgroundColor);
	}

	/**
	 * Like the other setters below, this only stores the value without calling invalidate, so the
	 * change shows on the next redraw.
	 */
	public void setAxisFirstColor(int axisFirstColor) {
		this.axisFirstColor = axisFirstColor;
	}

	public void setAxisSecondColor(int axisSecondColor) {
		this.axisSecondColor = axisSecondColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	/**
	 * Controls both the number of dashed lines and the number of Y labels in the first area.
	 */
	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}
}

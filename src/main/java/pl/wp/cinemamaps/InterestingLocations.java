/*
 * Map overlay holding a single OverlayItem at the given coordinates, drawn with the supplied
 * marker. Tapping the item stores its point and sets a flag; the next draw then paints a balloon
 * bitmap above the marker with four text lines set by setText, and clears the flag. shortenString
 * trims the third line to a pixel width and appends "..." when it cuts.
 */
package pl.wp.cinemamaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import pl.wp.ads.R;

/* Ta klasa bedzie tworzyla jeden znacznik na mapie */
public class InterestingLocations extends ItemizedOverlay {
	
	/**
	 * Always holds exactly one item, added in the constructor; size() and createItem index into
	 * it.
	 */
	private List<OverlayItem> locations = new ArrayList<OverlayItem>();
	private Drawable marker;
	private GeoPoint position;
	private boolean show = false;
	private GeoPoint pos;
	private Point point;
	private Paint innerPaint;
	private String text_Name ="Ja jestem tutaj";
	private String text_Address=" ";
	private String text_Code = " ";
	private String text_Telephone = " ";

	public InterestingLocations(Drawable defaultMarker, double latitude, double longitude)
	{
		super(defaultMarker);
		// marker - tu bedzie obrazek jaki ma byc
		marker = defaultMarker;
		marker.setAlpha(255);
	
		innerPaint = new Paint();
		// The alpha of 225 given here is overridden to fully opaque two lines below.
		innerPaint.setARGB(225, 75, 75, 75);
		innerPaint.setAntiAlias(true);
		innerPaint.setAlpha(255);
		
		point = new Point();
		//tworzenie pozycji
		position = new GeoPoint((int) (latitude * 1000000), (int) (longitude * 1000000));
		locations.add(new OverlayItem(position, "Position", "I'm here"));
		
		// Gives pos a value before any tap, so drawInfoWindow has a point even on the first draw.
		pos = locations.get(0).getPoint(); //inicjalizacja momentu dla onDraw()
		// populate() must run after the item list is filled, because ItemizedOverlay reads size()
		// and createItem() only then.
		populate();
	}
	
	public void setMarker(Drawable drawable)
	{
		marker = drawable;
		marker.setAlpha(255);
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{
		super.draw(canvas, mapView, shadow);
		// Places the marker's bounds so that its bottom centre sits on the point; drawInfoWindow
		// relies on this to lift the balloon by the marker's height.
		boundCenterBottom(marker);
		if (show == true) {
			drawInfoWindow(canvas, mapView, shadow, pos);
		}
		// The flag is cleared after every draw, so the balloon appears only on the draw that
		// follows a tap.
		show = false;
	}
	/*
	 * tapping a marker shows its info window on the next draw
	 */
	protected boolean onTap(int i) {
		System.out.println("nacisnalem na marker");
		System.out.println("ilosc markerow:"+locations.size());
		OverlayItem item = createItem(i);
		pos = item.getPoint();
		show = true;
		return show;
	}

	protected OverlayItem createItem(int i) {

		return locations.get(i);

	}

	public int size() {
		return locations.size();
	}
	
	public GeoPoint getGeoPoint(int i)
	{
		return position;
	}
	public void setText(String nameOfPlace, String address, String kodPocztowy, String phone)
	{
		text_Name = nameOfPlace;
		text_Address = address;
		// Only the third line is shortened, with a 350-pixel budget.
		text_Code = shortenString(kodPocztowy, 350);
		text_Telephone = phone;
	}
	
	/*krotkie opisy z kropkami*/
	
	public String shortenString(String string, int view)
    {
    	TextPaint tp = new TextPaint();
    	float value =0;
    	int i=0;
    	String shortString;
    	// With view 350 the trigger width is 350 - 158.4 = 191.6 px and the loop limit is 350 -
    	// 140 = 210 px. A string wider than 191.6 px gets characters summed until their width
    	// passes 210, keeping the one that crosses, then "..." is appended. If the characters run
    	// out first, value is set to view, the loop ends, and the whole string is returned with no
    	// ellipsis.
    	if(tp.measureText(string) > view-view/2.21)
    	{    	
	    	while(value <= view-view/2.5)
	    	{
	    		if(i < string.length())
	    		{
	    			value += tp.measureText(string.substring(i, i+1));
	    			i++;
	    		}
	    		else value = view;
	    	}
	
	        if(value == view)
	        shortString = string.substring(0, i);
	    	else shortString = string.substring(0, i)+"...";
    	}
    	else shortString = string;
    	tp.reset();
    	return shortString;
    }

	private void drawInfoWindow(Canvas canvas, MapView mapView, boolean shadow, GeoPoint in) {
		 int TEXT_OFFSET_X = 25; 
		 int TEXT_OFFSET_Y = 35;
		 
		Bitmap image = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.balloon_selected);
		
		mapView.getProjection().toPixels(in, point);
		// Centres the balloon horizontally on the point and puts its bottom edge one marker-height
		// above it, so it sits over the marker.
		int image_posX = point.x - image.getWidth() / 2;
		int image_posY = point.y - image.getHeight()-marker.getIntrinsicHeight();
		canvas.drawBitmap(image, image_posX, image_posY, innerPaint);
		
		// Draw the text and stuff
		innerPaint.setTextSize(14);
		innerPaint.setColor(Color.BLACK);
		
		innerPaint.setColor(Color.RED); //tekst
		// The four text lines are 20 px apart, starting 35 px below the balloon's top and 25 px in
		// from its left edge.
		canvas.drawText(text_Name, image_posX+TEXT_OFFSET_X, image_posY + TEXT_OFFSET_Y, innerPaint); 
		innerPaint.setColor(Color.BLUE); //tekst
		canvas.drawText(text_Address, image_posX+TEXT_OFFSET_X, image_posY + TEXT_OFFSET_Y+20, innerPaint); 
		innerPaint.setColor(Color.BLACK);
		canvas.drawText(text_Code, image_posX+TEXT_OFFSET_X, image_posY + TEXT_OFFSET_Y+40, innerPaint); 
		canvas.drawText(text_Telephone, image_posX+TEXT_OFFSET_X, image_posY + TEXT_OFFSET_Y+60, innerPaint); 
	}

}

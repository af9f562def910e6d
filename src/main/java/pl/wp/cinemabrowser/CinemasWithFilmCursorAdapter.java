/*
 * Supplies the rows of a list of cinemas. Each row shows a cinema's name, city, street and
 * distance, the orangeWednesdays icon when flagged, and the joined hours of its screenings.
 * getView builds every row itself, inflating a fresh layout and running one content resolver query
 * per row for the hours. Rows appear either in cursor order or, in SORT_TIME mode, through
 * sort_time_map. refreshMap fills that map with cursor positions ordered by minutes until each
 * cinema's next screening, and it runs from the constructor and from changeCursor so the map
 * matches the current cursor.
 */
package pl.wp.cinemabrowser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.wp.cinemabrowser.db.ScheduleContract;

public class CinemasWithFilmCursorAdapter extends CursorAdapter {
    private static final String TAG = "CinemasWithFilmCursorAdapter";
    protected Context mContext;
    protected int mCinemaRowLayout = R.layout.row_cinemas_with_film;
    private boolean sort_type; //jak sortowane kursory: SORT_AZ - nazwa, SORT_TIME - czas
    /**
     * When true, refreshMap measures time to screenings from the current clock minute; when false,
     * it measures from minute 0 of the day.
     */
    private boolean isToday;
    /**
     * Row order for SORT_TIME: entry i is the cursor position shown at list position i, and its
     * length equals the cursor's row count.
     */
    private int[] sort_time_map;

    /**
     * Sets only the context, and the sort fields keep their Java defaults. A literal boolean third
     * argument selects the other constructor, since Java prefers an exact primitive match to
     * boxing into Boolean.
     */
    public CinemasWithFilmCursorAdapter(Context context, Cursor c, Boolean autoquery) {
        super(context, c);
        this.mContext = context;
    }

    /**
     * Starts in SORT_AZ order but still builds the time map, so a later switch to SORT_TIME needs
     * no rebuild. The cursor must be non-null, since its row count sizes the map.
     */
    public CinemasWithFilmCursorAdapter(Context context, Cursor c, boolean isToday) {
        super(context, c);
        this.mContext = context;
        sort_type = SORT_AZ;
        sort_time_map = new int[c.getCount()];
        this.isToday = isToday;
        refreshMap(c);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The map is reallocated and rebuilt after the swap so its positions refer to the new
        // cursor's rows.
        super.changeCursor(cursor);
        sort_time_map = new int[cursor.getCount()];
        refreshMap(cursor);
    }

    /**
     * Left empty because getView below inflates and binds rows itself without calling this or
     * newView.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Views of one row; getView creates one per call and attaches it as the row's tag.
     */
    class CinemaViewHolder {
        public TextView cinemaName;
        public TextView cityName;
        public TextView cinemaLocation;
        public TextView cinemaDistance;
        public ImageView orangeWednesdays;
        public TextView scheduleHour;
    }

    /**
     * Columns are read by name. A missing column gives index -1, the read then throws, and getView
     * catches and logs the exception, leaving that row partly filled.
     */
    private void bindData(Cursor cursor, final CinemaViewHolder viewHolder) {
        /* Nazwa kina */
        viewHolder.cinemaName.setText(cursor.getString(cursor.getColumnIndex("cinemaName")));

        viewHolder.cityName.setText(cursor.getString(cursor.getColumnIndex("cityName")));

        /* Lokalizacja */
        viewHolder.cinemaLocation.setText(cursor.getString(cursor.getColumnIndex("street")));
        /* Odleglosc */
        viewHolder.cinemaDistance.setText(cursor.getString(cursor.getColumnIndex("distance")));
        /* Czy jest orange? */
        if (cursor.getInt(cursor.getColumnIndex("orange")) == 1) {
            // The click handler opens OrangeWednesdayActivity from the adapter's stored context.
            viewHolder.orangeWednesdays.setVisibility(View.VISIBLE);
            viewHolder.orangeWednesdays.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OrangeWednesdayActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // the flag is set.
            viewHolder.orangeWednesdays.setVisibility(View.INVISIBLE);
        }

        /*Godziny seansów*/

        String scheduleId = cursor.getString(cursor.getColumnIndex("schedule_id"));
        // Runs a separate query on the current thread for every row bound.
        getHour(scheduleId, viewHolder);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates the layout and looks up its views anew.
        CinemaViewHolder holder = new CinemaViewHolder();
        Cursor c = getCursor();
        if (sort_type == SORT_AZ) {
            c.moveToPosition(position);
        } else {
            // Example: with sort_time_map {2, 0, 1}, list position 0 shows cursor row 2.
            c.moveToPosition(sort_time_map[position]);
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rowView = inflater.inflate(mCinemaRowLayout, parent, false);
        holder.cinemaName = (TextView) rowView.findViewById(R.id.cinema_name);
        holder.cityName = (TextView) rowView.findViewById(R.id.cinema_city);
        holder.cinemaLocation = (TextView) rowView.findViewById(R.id.cinema_location);
        holder.cinemaDistance = (TextView) rowView.findViewById(R.id.cinema_distance);
        holder.orangeWednesdays = (ImageView) rowView.findViewById(R.id.orange_wednesdays);
        holder.scheduleHour = (TextView) rowView.findViewById(R.id.seances_hours);
        try {
            bindData(c, holder);
        } catch (Exception e) {
            Log.w(TAG, "Can't bind row " + position, e);
        }
        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Znajduje godziny seansów
     *
     * @param scheduleId ID grafiku w bazie danych
     * @param viewHolder        widok w którym odbywa się zmiana
     */
    private void getHour(String scheduleId, CinemaViewHolder viewHolder) {

        Log.v(TAG, "getHour start");

        int iHour;        //zmienna do której zapisywana jest aktualnie rozpatrywana godzina

        String sHour = ""; //zmienna do której zapsywane są godziny, które będa wyświetlone

        Uri hourUri = ScheduleContract.ScheduleHour.buildUri(scheduleId);

        // Hours come back as minutes after midnight in the "hour" column.
        Cursor cursor = mContext.getContentResolver().query(hourUri, ScheduleContract.Projections.SCHEDULE_HOUR, null, null, null);

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    iHour = cursor.getInt(cursor.getColumnIndex("hour"));

                    // Example: hours 600 and 605 build "10:00 |10:05 |"; the trim below removes
                    // only the final "|", leaving "10:00 |10:05 ".
                    sHour = sHour + (convertHour(iHour) + "|");

                    cursor.moveToNext();
                }

            }
        }
        cursor.close();

        if (sHour.length() > 0) {  //sprawdza, czy string nie jest pusty
            sHour = sHour.substring(0, sHour.length() - 1);      //usuwa ostatni znak |
        }

        viewHolder.scheduleHour.setText(sHour);
        Log.v(TAG, "getHour stop");
    }

    /**
     * Turns minutes after midnight into H:MM plus a trailing space, padding minutes under ten: 600
     * gives "10:00 ", 605 gives "10:05 ", 615 gives "10:15 ". Hours are not padded, so 545 gives
     * "9:05 ".
     */
    private String convertHour(int iHour) {
        return ((iHour % 60) < 10) ? ((iHour % 60) == 0) ? Integer.toString(iHour /
                60) + ":00 " : Integer.toString(iHour / 60) + ":0" + Integer.toString(iHour % 60) + " " :
                Integer.toString(iHour / 60) + ":" + Integer.toString(iHour % 60) + " ";
    }

    /**
     * @param c - kursor z grafikami kin
     * wyszukuje dla każdej pozycji kursora najbliższą godzinę seansu
     * i układa pozycje według czasu pozostałego do tego seansu
     */
    private void refreshMap(Cursor c) {
        int cursorPosition;     //zmienna do której zapisywana jest aktualnie rozpatrywana pozycja z kursora

        List<Integer[]> mapList = new ArrayList<Integer[]>();

        Calendar cal = Calendar.getInstance();
        int currentTime;
        if (isToday) {
            // Minutes since midnight; for example, 14:30 gives 870.
            currentTime = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
        } else {
            currentTime = 0;
        }

        for (cursorPosition = 0; cursorPosition < c.getCount(); cursorPosition++) {

            // A cinema with no screening strictly after currentTime keeps 1440, so it sorts after
            // every cinema that has one.
            int difference = 24 * 60;
            c.moveToPosition(cursorPosition);
            String scheduleId = c.getString(c.getColumnIndex("schedule_id"));
            Uri hourUri = ScheduleContract.ScheduleHour.buildUri(scheduleId);
            Cursor hoursCursor = mContext.getContentResolver().query(hourUri, ScheduleContract.Projections.SCHEDULE_HOUR, null, null, null);
            if (hoursCursor != null && !hoursCursor.isClosed()) {
                if (hoursCursor.moveToFirst()) {
                    while (!hoursCursor.isAfterLast()) {
                        int diff = hoursCursor.getInt(hoursCursor.getColumnIndex("hour")) - currentTime;
                        // A screening exactly at currentTime gives diff 0 and is skipped, as are
                        // earlier ones.
                        if ((diff > 0) && diff < difference) {
                            difference = diff;
                        }
                        hoursCursor.moveToNext();
                    }
                }
            }
            hoursCursor.close();

            // Insertion sort by difference: the new row goes before the first entry with a larger
            // value, so equal values keep cursor order. Example: differences 30, 1440 and 30 for
            // rows 0, 1 and 2 give the order 0, 2, 1.
            if (!mapList.isEmpty()) {
                int position = mapList.size();
                for (Integer[] tmpElement : mapList) {
                    if (difference < tmpElement[1]) {
                        position = mapList.indexOf(tmpElement);
                        break;
                    }
                }
                mapList.add(position, new Integer[]{cursorPosition, difference});
            } else {
                mapList.add(new Integer[]{cursorPosition, difference});
            }
        }
        // Only the cursor positions are copied out; the differences are dropped.
        for (int i = 0; i < sort_time_map.length; i++) {
            this.sort_time_map[i] = mapList.get(i)[0];
        }
    }

    /**
     * Expects SORT_AZ or SORT_TIME. The map is not rebuilt and no change is announced here, so the
     * new order appears only on later getView calls.
     */
    public void setSortType(boolean sort_type) {
        this.sort_type = sort_type;
    }

    /**
     * Stores the flag for the next refreshMap, which runs only from the constructor and from
     * changeCursor.
     */
    public void isToday(boolean isToday) {
        this.isToday = isToday;
    }

    /**
     * The two modes are booleans, so sort_type is always one of them.
     */
    public static final boolean SORT_AZ = true;
    public static final boolean SORT_TIME = false;
    /**
     * Returns the adapter's own array, so writes by a caller change the row order getView uses.
     */
    public int[] getSortTimeMap(){
        return sort_time_map;
    }

}

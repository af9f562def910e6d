/*
 * Turns each row of a cinema cursor into a list row showing name, street, distance, city, ten
 * facility icons and a badge driven by the "orange" column. getView inflates and binds every row
 * itself, moving the adapter's single shared cursor to the requested position before bindData
 * reads it. Each row's schedule icon gets its own click listener, which moves the cursor back to
 * that row and passes the cinema's id, name, city and orange value to startScheduleView, which
 * opens FilmsInCinemaActivity.
 */
package pl.wp.cinemabrowser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CinemaCursorAdapter extends CursorAdapter{

    private static final String TAG = "CinemaCursorAdapter";
    /**
     * bindData compares this with the integer in the "orange" column.
     */
    private final int ORANGE_WEDNESDAY = 1;

    /**
     * Used to inflate rows and to start the schedule activity; it is typed as a plain Context,
     * hence the new-task flag in startScheduleView.
     */
    protected Context mContext;
    /**
     * Inflated once per row; it must contain every view id that getView looks up.
     */
    protected int mCinemaRowLayout = R.layout.row_cinema;

    // Opens the schedule of the cinema at the cursor's current position
    View.OnClickListener cinemaScheduleOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String cinemaId = getCursor().getString(getCursor().getColumnIndex("id"));
            String cinemaName = getCursor().getString(getCursor().getColumnIndex("cinemaName"));
            String cityName = getCursor().getString(getCursor().getColumnIndex("cityName"));
            int orangeWednesdays = getCursor().getInt(getCursor().getColumnIndex("orange"));
            Log.v(TAG, "cinemaScheduleOnClickListener, cinemaId=" + cinemaId + " street: " + getCursor().getString(getCursor().getColumnIndex("street")));

            startScheduleView(cinemaId, cinemaName, cityName, orangeWednesdays);
        }
    };

    /**
     * The two-argument CursorAdapter constructor turns auto-requery on.
     */
    public CinemaCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    /**
     * Behaves like the two-argument form, since the super call takes only context and cursor.
     */
    public CinemaCursorAdapter(Context context, Cursor c, Boolean autoquery) {
        super(context, c);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Inflates a fresh row on every call rather than reusing convertView, and stores the filled
     * holder as the row's tag. The position is an adapter row: with the banner header in
     * CinemaActivity's list, ListView passes the list position minus one, so list position 1
     * arrives here as 0.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.e(TAG, "Position: " + position);

        final CinemaViewHolder holder = new CinemaViewHolder();
        Cursor c = getCursor();


        // bindData reads whatever row this cursor is on, so it must be moved to position first.
        c.moveToPosition(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rowView = inflater.inflate(mCinemaRowLayout, parent, false);

        holder.cinemaName = (TextView) rowView.findViewById(R.id.cinema_name);

        holder.cinemaSchedule = (ImageView) rowView.findViewById(R.id.cinema_schedule);


        // The listener captures position and moves the cursor back at click time, because later
        // getView calls leave the shared cursor on other rows; after rows 0 to 5 are drawn it sits
        // on 5, and a click on row 2's icon must return it to 2.
        holder.cinemaSchedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e(TAG, "Position: " + position);

                    getCursor().moveToPosition(position);

                    String cinemaId = getCursor().getString(getCursor().getColumnIndex("id"));
                    String cinemaName = getCursor().getString(getCursor().getColumnIndex("cinemaName"));
                    String cityName = getCursor().getString(getCursor().getColumnIndex("cityName"));
                    int orangeWednesdays = getCursor().getInt(getCursor().getColumnIndex("orange"));
                    Log.v(TAG, "cinemaScheduleOnClickListener, cinemaId=" + cinemaId + " street: " + getCursor().getString(getCursor().getColumnIndex("street")));

                    startScheduleView(cinemaId, cinemaName, cityName, orangeWednesdays);




            }
        });
        holder.cinemaLocation = (TextView) rowView.findViewById(R.id.cinema_location);

        holder.cityName = (TextView) rowView.findViewById(R.id.cinema_city);

        holder.cinemaDistance = (TextView) rowView.findViewById(R.id.cinema_distance);
        // tag1 to tag10 follow, in order, the ten flag columns bindData checks, from
        // airConditioning to smokingRoom.
        holder.tag1 = (ImageView) rowView.findViewById(R.id.tag1);
        holder.tag2 = (ImageView) rowView.findViewById(R.id.tag2);
        holder.tag3 = (ImageView) rowView.findViewById(R.id.tag3);
        holder.tag4 = (ImageView) rowView.findViewById(R.id.tag4);
        holder.tag5 = (ImageView) rowView.findViewById(R.id.tag5);
        holder.tag6 = (ImageView) rowView.findViewById(R.id.tag6);
        holder.tag7 = (ImageView) rowView.findViewById(R.id.tag7);
        holder.tag8 = (ImageView) rowView.findViewById(R.id.tag8);
        holder.tag9 = (ImageView) rowView.findViewById(R.id.tag9);
        holder.tag10 = (ImageView) rowView.findViewById(R.id.tag10);

        holder.orangeWednesday = (ImageView) rowView.findViewById(R.id.cinema_orange_wednesday);

        bindData(c, holder);

        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Hands the cinema to FilmsInCinemaActivity through four extras; FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work from a context that is not an Activity.
     */
    private void startScheduleView(String cinemaId, String cinemaName, String cityName, int orange) {
        Log.d(TAG, "startScheduleView");
        final Intent intent = new Intent();
        intent.setClass(mContext, FilmsInCinemaActivity.class);
        intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ID_FICA", cinemaId);
        intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_NAME_FICA", cinemaName);
        intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_CITY_FICA", cityName);
        intent.putExtra("pl.wp.cinemabrowser.extra.CINEMA_ORANGE_FICA", orange);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Fills the holder from the cursor's current row; text columns, distance included, are shown
     * exactly as stored.
     */
    private void bindData(Cursor cursor, CinemaViewHolder viewHolder) {

        Log.v(TAG, "Kolumna" + cursor.getColumnIndex("cinemaName") + " cursorlength" + cursor.getColumnCount() + " sdfsdf " + cursor.getPosition());


        viewHolder.cinemaName.setText(cursor.getString(cursor.getColumnIndex("cinemaName")));
        viewHolder.cinemaLocation.setText(cursor.getString(cursor.getColumnIndex("street")));
        viewHolder.cinemaDistance.setText(cursor.getString(cursor.getColumnIndex("distance")));
        viewHolder.cityName.setText(cursor.getString(cursor.getColumnIndex("cityName")));

        // Each flag column must hold a non-null string, and only exactly "1" shows the icon: "1"
        // gives VISIBLE, while "0" or "true" gives GONE.
        if (cursor.getString(cursor.getColumnIndex("airConditioning")).equals("1"))
            viewHolder.tag1.setVisibility(View.VISIBLE);
        else
            viewHolder.tag1.setVisibility(View.GONE);


        if (cursor.getString(cursor.getColumnIndex("buffet")).equals("1"))
            viewHolder.tag2.setVisibility(View.VISIBLE);
        else
            viewHolder.tag2.setVisibility(View.GONE);

        if (cursor.getString(cursor.getColumnIndex("cloakRoom")).equals("1"))
            viewHolder.tag3.setVisibility(View.VISIBLE);
        else
            viewHolder.tag3.setVisibility(View.GONE);


        if (cursor.getString(cursor.getColumnIndex("dolby")).equals("1"))
            viewHolder.tag4.setVisibility(View.VISIBLE);
        else
            viewHolder.tag4.setVisibility(View.GONE);

        if (cursor.getString(cursor.getColumnIndex("doubleSeats")).equals("1"))
            viewHolder.tag5.setVisibility(View.VISIBLE);
        else
            viewHolder.tag5.setVisibility(View.GONE);


        if (cursor.getString(cursor.getColumnIndex("forDeaf")).equals("1"))
            viewHolder.tag6.setVisibility(View.VISIBLE);
        else
            viewHolder.tag6.setVisibility(View.GONE);


        if (cursor.getString(cursor.getColumnIndex("forDisabled")).equals("1"))
            viewHolder.tag7.setVisibility(View.VISIBLE);
        else
            viewHolder.tag7.setVisibility(View.GONE);

        if (cursor.getString(cursor.getColumnIndex("parking")).equals("1"))
            viewHolder.tag8.setVisibility(View.VISIBLE);
        else
            viewHolder.tag8.setVisibility(View.GONE);

        if (cursor.getString(cursor.getColumnIndex("reservation")).equals("1"))
            viewHolder.tag9.setVisibility(View.VISIBLE);
        else
            viewHolder.tag9.setVisibility(View.GONE);

        if (cursor.getString(cursor.getColumnIndex("smokingRoom")).equals("1"))
            viewHolder.tag10.setVisibility(View.VISIBLE);
        else
            viewHolder.tag10.setVisibility(View.GONE);


        // getCursor() is the same cursor getView passed in, already on this row. Only
        // ORANGE_WEDNESDAY shows the badge.
        if (getCursor().getInt(getCursor().getColumnIndex("orange")) == ORANGE_WEDNESDAY)
            viewHolder.orangeWednesday.setVisibility(View.VISIBLE);
        else
            viewHolder.orangeWednesday.setVisibility(View.GONE);

    }

    /**
     * Holds one row's views, looked up once in getView and kept as that row's tag.
     */
    class CinemaViewHolder {
        public TextView cinemaName;
        public ImageView cinemaSchedule;
        public TextView cinemaLocation;
        public TextView cinemaDistance;
        public TextView cityName;


        public ImageView tag1, tag2, tag3, tag4, tag5, tag6, tag7, tag8, tag9, tag10, orangeWednesday;


    }
}

/*
 * Turns values from a film's database row into display output. getGenre reads a fixed list of
 * integer flag columns from the cursor's current row and joins the labels of those set to 1 into
 * one comma-separated string. decodePgrank maps a few integer codes to drawable resource ids.
 * Neither method moves the cursor, so the caller must position it on a row first.
 */
package pl.wp.cinemabrowser;

import android.database.Cursor;

public class ViewDecoder {
    /**
     * Each check adds ", " plus a label, in the fixed order below, so the output follows this list
     * and not the column order. For example, a row with przygodowy = 1 and akcji = 1 builds ",
     * przygodowy, akcji". Any value other than exactly 1, including 0 or 2, leaves that genre out.
     */
    public String getGenre(Cursor cursor) {
        String genre = "";
        if (cursor.getInt(cursor.getColumnIndex("przygodowy")) == 1)    genre += ", przygodowy";
        if (cursor.getInt(cursor.getColumnIndex("fantasy")) == 1)       genre += ", fantasy";
        if (cursor.getInt(cursor.getColumnIndex("akcji")) == 1)         genre += ", akcji";
        if (cursor.getInt(cursor.getColumnIndex("animowany")) == 1)     genre += ", animowany";
        if (cursor.getInt(cursor.getColumnIndex("biograficzny")) == 1)  genre += ", biograficzny";
        if (cursor.getInt(cursor.getColumnIndex("dokumentalny")) == 1)  genre += ", dokumentalny";
        if (cursor.getInt(cursor.getColumnIndex("dramat")) == 1)        genre += ", dramat";
        if (cursor.getInt(cursor.getColumnIndex("dzieciece")) == 1)     genre += ", dzieci\ufffdcy";
        if (cursor.getInt(cursor.getColumnIndex("erotyk")) == 1)        genre += ", erotyk";
        if (cursor.getInt(cursor.getColumnIndex("familijny")) == 1)     genre += ", familijny";
        if (cursor.getInt(cursor.getColumnIndex("film_noir")) == 1)     genre += ", film_noir";
        if (cursor.getInt(cursor.getColumnIndex("historyczny")) == 1)   genre += ", historyczny";
        if (cursor.getInt(cursor.getColumnIndex("horror")) == 1)        genre += ", horror";
        if (cursor.getInt(cursor.getColumnIndex("komedia")) == 1)       genre += ", komedia";
        if (cursor.getInt(cursor.getColumnIndex("kryminal")) == 1)      genre += ", krymina\ufffd";
        if (cursor.getInt(cursor.getColumnIndex("melodramat")) == 1)    genre += ", melodramat";
        if (cursor.getInt(cursor.getColumnIndex("muzyczny")) == 1)      genre += ", muzyczny";
        if (cursor.getInt(cursor.getColumnIndex("mystery")) == 1)       genre += ", mystery";
        if (cursor.getInt(cursor.getColumnIndex("obyczajowy")) == 1)    genre += ", obyczajowy";
        if (cursor.getInt(cursor.getColumnIndex("polityczny")) == 1)    genre += ", polityczny";
        if (cursor.getInt(cursor.getColumnIndex("psychologiczny")) == 1)genre += ", psychologiczny";
        if (cursor.getInt(cursor.getColumnIndex("romans")) == 1)        genre += ", romans";
        if (cursor.getInt(cursor.getColumnIndex("sci_fi")) == 1)        genre += ", sci-fi";
        if (cursor.getInt(cursor.getColumnIndex("sensacyjny")) == 1)    genre += ", sensacyjny";
        if (cursor.getInt(cursor.getColumnIndex("serial")) == 1)        genre += ", serial";
        if (cursor.getInt(cursor.getColumnIndex("thriller")) == 1)      genre += ", thriller";
        if (cursor.getInt(cursor.getColumnIndex("western")) == 1)       genre += ", western";
        if (cursor.getInt(cursor.getColumnIndex("wojenny")) == 1)       genre += ", wojenny";
        if (cursor.getInt(cursor.getColumnIndex("krotkometrazowy")) == 1)genre += ", kr\ufffdtkometra\ufffdowy";
        if (cursor.getInt(cursor.getColumnIndex("katastroficzny")) == 1) genre += ", katastroficzny";
        if (cursor.getInt(cursor.getColumnIndex("sportowy")) == 1)       genre += ", sportowy";
        if (cursor.getInt(cursor.getColumnIndex("kabaret")) == 1)       genre += ", kabaret";
        if (cursor.getInt(cursor.getColumnIndex("religijny")) == 1)     genre += ", religijny";
        if (cursor.getInt(cursor.getColumnIndex("kostiumowy")) == 1)    genre += ", kostiumowy";

        // Strips the leading ", " that the first match added, so ", przygodowy, akcji" becomes
        // "przygodowy, akcji". With no flag set the result is the empty string, and Math.min keeps
        // the substring index in range for strings shorter than two characters.
        if(genre != "") genre = genre.substring(Math.min(2, genre.length()));

        return genre;
    }

    /**
     * Codes 4 to 8 each return a drawable id. Any other code comes back unchanged, so the result
     * is a resource id only for those five inputs, and both cases share the int type.
     */
    public int decodePgrank(int pgrank) {
        switch(pgrank) {
            case 4: return R.drawable.ic_film_tag_bo;
            case 5: return R.drawable.ic_film_tag_12;
            case 6: return R.drawable.ic_film_tag_15;
            case 7: return R.drawable.ic_film_tag_18;
            case 8: return R.drawable.ic_film_tag_21;
        }
        return pgrank;
    }
}

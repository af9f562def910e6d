/*
 * Per-component switches, each a constant set to false, so any branch guarded by one of them never
 * runs.
 */
package pl.wp.cinemabrowser;

public class Debug {
    /**
     * Turning a flag on means recompiling the readers too, since Java inlines static final
     * primitive constants into the classes that use them.
     */
    public static final boolean ADDRESS_RESOLVER_TEX_VIEW_SETTER = false;
    public static final boolean CINEMAACTIVITY = false;
    public static final boolean CINEMAINFOACTIVITY = false;
    public static final boolean CINEMAS_WITH_FILM_ACTIVITY = false;
    public static final boolean FILMACTIVITY = false;
    public static final boolean FILMINFOACTIVITY = false;
    public static final boolean FILMS_IN_CINEMA_ACTIVITY = false;
    public static final boolean FILMS_IN_CINEMA_CURSOR_ADAPTER = false;
    public static final boolean FILM_CURSOR_ADAPTER = false;
    public static final boolean JSONUTILS = false;
    public static final boolean LISTDOWNLOADER = false;
    public static final boolean LOCATIONQUERYSERVICE = false;
    public static final boolean MAINTABACTIVITY = false;
    public static final boolean SCHEDULECONTENTPROVIDER = false;
    public static final boolean SCHEDULEDATABASE = false;
}

/*
 * Holds two public Integer-to-String maps that stay null until a caller assigns them.
 */
package pl.wp.cinemabrowser.json;

import java.util.HashMap;

public class SyncHashMaps {
    public HashMap<Integer,String> removeHashMap;
    public HashMap<Integer,String> downloadHashMap;
}

/*
 * Holds seven public int constants with unexplained values and no other members; no code in the
 * class reads or changes them.
 */
package androidx.privacysandbox.ads.adservices.java.adselection.wPp.zhxzthhgkzkofxcngegxezh;

public final class mqvwvqlqbbpmqsvqlmpsvvbumqrla {
    public static final int BJMEESHSRY = -109605972;
    public static final int EAZGQRDRIV = 1178919380;
    public static final int HOMPKUONSY = -183453507;
    public static final int ISLRDACCCU = 1069664097;
    public static final int LBTEGYGTMT = -1825008083;
    public static final int MJUHKTRLVP = -1389500765;
    public static final int XQMXQVMLGT = 1887725949;
}

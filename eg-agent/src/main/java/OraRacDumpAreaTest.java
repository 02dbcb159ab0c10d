/*
 * Reuses the archive-area test's collection unchanged, only setting its measure count; main runs
 * one cycle with an empty table.
 */
import java.util.Hashtable;

public class OraRacDumpAreaTest extends OraRacArchAreaTest {

    public OraRacDumpAreaTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
    }


    public static void main(String[] args) {
        OraRacDumpAreaTest obj = new OraRacDumpAreaTest(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);
    }
}

/*
 * Runs the export jobs and MainApp against the local data platform from TestPlatform, then checks
 * the console lines, the number of export files and the ids inside them. Each test calls use
 * first, which sets the projects and empties the export folder, so fileCount and column see only
 * what that test wrote. stdoutLines captures System.out while a job runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import tables.InfoCode;
import tables.NormalTable;
import tables.ObjInfos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static utils.TestPlatform.column;
import static utils.TestPlatform.fileCount;
import static utils.TestPlatform.use;

/**
 * The export jobs against the data platform stand-in on stubs/data, where p1 and p2 are configured
 * and p3 is not.
 */
public class ExportJobsTest {

    /**
     * Swaps System.out for an in-memory autoflushing stream and restores it in finally, so a job
     * that throws still leaves the console as it was. Splitting on \R gives the same list for \n
     * and \r\n endings, and the trailing newline adds no empty element because split drops
     * trailing empty strings.
     */
    private static List<String> stdoutLines(Runnable job) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return Arrays.asList(out.toString().split("\\R"));
    }

    @Test
    public void mainAppRunsTheThreePartsInOrderBetweenBanners() throws Exception {
        // With p1 and p2, MainApp must run the normal tables, then the info codes, then obj_infos,
        // which the order of finish lines shows.
        use("p1,p2");
        List<String> lines = stdoutLines(() -> MainApp.main(new String[0]));
        assertEquals(asList(
            "************************************** start **************************************",
            "projects finish", "objects finish", "graph_instance finish", "graph_type_def finish",
            "rel_btw_objs finish", "rel_infos finish",
            "infocode_scheme_follower finish", "infocode_scheme finish", "infocode_scheme_detail finish",
            "资产数量2", "obj_infos finish",
            "************************************** finish **************************************"), lines);
        // Ten files are the six normal tables, the three info code tables and obj_infos.
        assertEquals(10, fileCount());
        // Matches the ids that ObjInfos gives when run alone, so running inside MainApp changes
        // nothing for that table.
        assertEquals(asList("i1", "i2", "i4", "i5"), column("obj_infos", "info_id"));
    }

    @Test
    public void normalTablesExportTheConfiguredProjectsRowsAndSkipEmptyTables() throws Exception {
        use("p1,p2");
        // Called directly without capturing output, so its finish lines go to the console and only
        // the files are checked.
        NormalTable.fetch();
        assertEquals(asList("p1", "p2"), column("projects", "project_id"));
        assertEquals(asList("o1", "o2", "o3"), column("objects", "obj_id"));
        assertEquals(asList("g1", "g2"), column("graph_instance", "graph_id"));
        assertEquals(asList("gt1"), column("graph_type_def", "graph_type"));
        assertEquals(asList("r1"), column("rel_btw_objs", "rel_id"));
        assertEquals(asList("r1"), column("rel_infos", "rel_id"));
        // rel_btw_graph_period has no rows at all and rel_type_def only p3's: no file for either.
        assertEquals(6, fileCount());
    }

    @Test
    public void infoCodeExportsFollowersAndTheSchemesTheyFollow() throws Exception {
        use("p1,p2");
        InfoCode.fetch();
        // The followers come first, because the schemes and their details are looked up from them.
        assertEquals(asList("f1", "f2", "f3"), column("infocode_scheme_follower", "follower_id"));
        // s1 is followed twice but comes once.
        assertEquals(asList("s1", "s2"), column("infocode_scheme", "scheme_id"));
        assertEquals(asList("d1", "d2", "d3"), column("infocode_scheme_detail", "detail_id"));
    }

    @Test
    public void infoCodeWithoutFollowersWritesNoFile() throws Exception {
        // p9 has no followers, so nothing further is fetched, and with the folder emptied by use,
        // a count of zero shows not even an empty file was written.
        use("p9");
        InfoCode.fetch();
        assertEquals(0, fileCount());
    }

    @Test
    public void objInfosAppendsTheAssetsOfPeObjectsAfterTheProjectsRows() throws Exception {
        use("p1,p2");
        List<String> lines = stdoutLines(ObjInfos::fetch);
        // The asset count line, here 2, is printed before the finish line and only when Pe objects
        // exist.
        assertEquals(asList("资产数量2", "obj_infos finish"), lines);
        // i2 is a Pe row with a project_id: only the explicit null keeps it from coming twice.
        assertEquals(asList("i1", "i2", "i4", "i5"), column("obj_infos", "info_id"));
    }

    @Test
    public void objInfosWithoutPeObjectsExportsOnlyTheProjectsRows() throws Exception {
        use("p3");
        List<String> lines = stdoutLines(ObjInfos::fetch);
        // Searches the whole joined list, so no line may hold the asset count text.
        assertFalse(lines.toString().contains("资产数量"));
        assertEquals(asList("i3"), column("obj_infos", "info_id"));
    }
}

/*
 * Runs the whole export in a fixed order: the eight plain tables, then the info-code scheme
 * tables, then obj_infos, between start and finish banners.
 */
import tables.InfoCode;
import tables.NormalTable;
import tables.ObjInfos;

public class MainApp {


    public static void main(String[] args) {
        System.out.println("************************************** start **************************************");
        NormalTable.fetch();
        InfoCode.fetch();
        ObjInfos.fetch();
        System.out.println("************************************** finish **************************************");
    }

}

/*
 * Runs analysis widgets end to end over a cube generated once from a small in-memory H2 database.
 * It covers table groups and summaries, cell pages, conditions, result filters, formula, rank and
 * running-sum targets, charts, detail lists, bound widgets, dimension sorts and groups, paging and
 * control values. buildCube fills the tables, writes the connection file, registers four tables
 * and two relations, generates the cubes, and stores the session id that every test passes on.
 * Widgets are parsed from single-quoted JSON text. Sums follow the SALE rows: East 60 (shop d),
 * North 10 + 20 + 30 = 60 (shops a and b), South 40 plus a null amount (shop c).
 */
package com.fr.bi.report.widget;

import com.fr.base.Env;
import com.fr.base.Style;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.sssecret.Group;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.poly.BIPolyAnalyChartBlock;
import com.fr.bi.report.poly.BIPolyAnalyECBlock;
import com.fr.bi.report.widget.chart.DashboardOneTargetChart;
import com.fr.bi.web.services.Http;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.bi.web.services.dezi.BIGetAccessableValuesOfDimensionAction;
import com.fr.bi.web.services.dezi.BISetBindWidgetValueAction;
import com.fr.bi.web.services.dezi.BISetControlValueAction;
import com.fr.bi.web.services.dezi.BISetGeneralControlValueAction;
import com.fr.base.chart.BaseChartCollection;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.fs.control.UserControl;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Weblet;
import com.fr.web.core.A.r;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Widgets of the analysis page over a cube built from a tiny H2 database:
 * REGION(CODE) -> SHOP(SID; CODE) -> SALE(SID), so REGION's fields reach SALE through two relations.
 */
public class CalcJobsTest {

    /**
     * Static, so one folder serves the whole class, set up once in buildCube.
     */
    @TempDir
    static File env;
    private static Connection db;
    /**
     * Session id passed to every block, loader and action call; buildCube takes it from r.A.
     */
    private static String sessionID;
    /**
     * The super manager's id, used to parse widgets and to build the test session.
     */
    private static long user;

    @BeforeAll
    public static void buildCube() throws Exception {
        // A fixed name is enough because the cube is built once per class; DB_CLOSE_DELAY=-1 keeps
        // the database open after connections close.
        String url = "jdbc:h2:mem:calc;DB_CLOSE_DELAY=-1";
        db = DriverManager.getConnection(url);
        Statement st = db.createStatement();
        // Every V in BIG is 'v' followed by 100000 + x, so all have six digits and string order
        // matches N. The c sale with a null amount is what makes counts and averages differ from
        // sums.
        for (String s : new String[]{
                "create table REGION(CODE varchar(4) primary key, RNAME varchar(10))",
                "create table SHOP(SID varchar(4) primary key, CODE varchar(4), KIND varchar(10), AREA double)",
                "create table SALE(SID varchar(4), AMOUNT double, SOLD timestamp, CUSTOMER varchar(10))",
                "create table BIG as select 'v' || (100000 + x) as V, x as N from system_range(1, 20001)",
                "insert into REGION values('N','North'),('S','South'),('E','East')",
                "insert into SHOP values('a','N','mall',10),('b','N','street',20),('c','S','mall',10),('d','E','street',40)",
                "insert into SALE values('a',10,'2022-01-03 00:00:00','x'),('a',20,'2022-04-05 00:00:00','y'),"
                        + "('b',30,'2022-07-15 00:00:00','x'),('c',40,'2023-01-10 00:00:00','z'),"
                        + "('c',null,'2023-02-20 00:00:00','x'),('d',60,'2023-05-01 00:00:00','y')"}) {
            st.execute(s);
        }
        st.close();
        FileWriter w = new FileWriter(new File(env, "datasource.xml"));
        w.write("<DatasourceManager><Connection name=\"h2\" driver=\"org.h2.Driver\" url=\"" + url + "\" user=\"\" password=\"\"/></DatasourceManager>");
        w.close();
        FRContext.setCurrentEnv(new Env(env.getPath()));
        // BIG joins the pack but has no relation to the other tables.
        for (String table : new String[]{"REGION", "SHOP", "SALE", "BIG"}) {
            BIBusiPackManager.getInstance().addATable2PackByName("pack", new BITableKey("h2", "PUBLIC", table, null));
        }
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("h2", "PUBLIC", "REGION", null, "CODE", "h2", "PUBLIC", "SHOP", null, "CODE"));
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("h2", "PUBLIC", "SHOP", null, "SID", "h2", "PUBLIC", "SALE", null, "SID"));
        // Cubes are generated only after the tables, connection file, env, pack and relations are
        // all in place.
        CubeManager.getCubeManager().generateCubes();
        user = UserControl.getInstance().getSuperManagerID();
        // The Weblet's session info names user "test" with the super manager's id.
        sessionID = r.A(null, null, new Weblet() {
            public BIDesignSessionIDInfo createSessionIDInfor(HttpServletRequest req) {
                return new BIDesignSessionIDInfo("test", null, user);
            }

            public void dealWeblet(HttpServletRequest req, HttpServletResponse res) {
            }
        });
    }

    @AfterAll
    public static void close() throws Exception {
        r.A((Object) sessionID);
        CubeIndexLoader.getInstance().releaseAll();
        db.close();
    }

    /**
     * Column JSON in single quotes; json() swaps them for double quotes before parsing.
     */
    private static String col(String table, String field) {
        return "{'connection_name':'h2','schema_name':'PUBLIC','table_name':'" + table + "','field_name':'" + field + "'}";
    }

    /**
     * The tests pass type 1 for the string fields, 0 for the number field and 3 for the date
     * field; more is appended as it stands, so it must start with a comma.
     */
    private static String dim(String name, int type, String table, String field, String more) {
        return "{'name':'" + name + "','type':" + type + ",'statistics_element':" + col(table, field) + more + "}";
    }

    /**
     * Every target built here aggregates SALE.AMOUNT; summary names the aggregate.
     */
    private static String target(String name, String summary, String more) {
        return "{'name':'" + name + "','type':0,'summary':'" + summary + "','statistics_element':" + col("SALE", "AMOUNT") + more + "}";
    }

    private static final String REGION = dim("region", 1, "REGION", "RNAME", "");
    private static final String KIND = dim("kind", 1, "SHOP", "KIND", "");
    private static final String SUM = target("sum", "sum", "");

    /**
     * Every single quote is replaced, so no value in these tests may contain an apostrophe.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    private static TableWidget table(String dims, String targets, String more) throws Exception {
        TableWidget widget = new TableWidget();
        widget.parseJSON(json("{'name':'t','dimensions':[" + dims + "],'targets':[" + targets + "]" + more + "}"), user);
        return widget;
    }

    /**
     * Runs the group query for the shared session with the widget's own targets, dimensions and
     * target bindings.
     */
    private static Node group(TableWidget w) {
        return CubeIndexLoader.getInstance().loadGroup(w.getTargets(), w.getDimensions(), w.getDimensions(), w.getTargets(), -1, true, w.getTargetBind(), sessionID);
    }

    /**
     * "value=target values,..." of each node, children in brackets; the root's values first.
     */
    private static String text(Node node, TableWidget w) {
        return text(node, w, 0);
    }

    private static String text(Node node, TableWidget w, int depth) {
        StringBuilder sb = new StringBuilder();
        // Target values are joined with commas in target order; a missing value prints as null.
        for (int i = 0; i < w.getTargets().length; i++) {
            sb.append(i == 0 ? "" : ",").append(node.getSumaryValue(w.getTargets()[i].createSumaryKey()));
        }
        if (node.getChildLength() > 0) {
            sb.append("[");
            for (int i = 0; i < node.getChildLength(); i++) {
                // A child's data is formatted by the dimension at its depth, so depth must grow by
                // one level per call.
                Object data = w.getDimensions()[depth].toString(node.getChild(i).getData());
                sb.append(i == 0 ? "" : " ").append(data).append("=").append(text(node.getChild(i), w, depth + 1));
            }
            sb.append("]");
        }
        return sb.toString();
    }

    private static String result(String dims, String targets) throws Exception {
        TableWidget w = table(dims, targets, "");
        return text(group(w), w);
    }

    /**
     * Counts include South's row with a null amount: South has count 2 and average 40 / 2 = 20,
     * and the overall average is 160 / 6 = 26.67.
     */
    @Test
    public void tableGroupsByOneAndTwoDimensionsWithEverySummary() throws Exception {
        assertEquals("160.0,6.0,26.666666666666668,60.0,10.0[East=60.0,1.0,60.0,60.0,60.0 North=60.0,3.0,20.0,30.0,10.0 South=40.0,2.0,20.0,40.0,40.0]",
                result(REGION, SUM + "," + target("count", "count", "") + "," + target("avg", "avg", "") + ","
                        + target("max", "max", "") + "," + target("min", "min", "")));
        // The second dimension splits each region by shop kind: North's 60 is mall 30 (shop a) and
        // street 30 (shop b).
        assertEquals("160.0[East=60.0[street=60.0] North=60.0[mall=30.0 street=30.0] South=40.0[mall=40.0]]",
                result(REGION + "," + KIND, SUM));
        // a target of a type the widget does not know is left out
        assertEquals("160.0[East=60.0 North=60.0 South=40.0]", result(REGION, SUM + ",{'name':'odd','type':1}"));
    }

    @Test
    public void tableBlockWritesItsPageOfCells() throws Exception {
        // Only North is expanded, so only North shows kind rows; the last row holds the total.
        assertEquals("region|kind|sum\nEast||60.0\nNorth||60.0\n|mall|30.0\n|street|30.0\nSouth||40.0\n汇总||160.0\n",
                cells(table(REGION + "," + KIND, SUM, ",'expander':[{'value':'North'}]")));
        // The view puts kind across the columns. East has no mall and South no street, so those
        // cells are null. The column totals are 10 + 20 + 40 = 70 for mall and 30 + 60 = 90 for
        // street.
        assertEquals("region|mall|street|sum\nEast|null|60.0|60.0\nNorth|30.0|30.0|60.0\nSouth|40.0|null|40.0\n汇总|70.0|90.0|160.0\n",
                cells(table(REGION + "," + KIND, SUM, ",'view':{'groups_of_dimensions':[['region'],['kind']],'groups_of_targets':[['sum']]}")));
        // a target's number format: 2 decimals, percent
        BIPolyAnalyECBlock result = (BIPolyAnalyECBlock) table(REGION, target("sum", "sum", ",'style_conditions':{'decimal_format':2,'symbol_format':2}"), "")
                .createBIBlock(sessionID).createExecuter(null, null, null).execute4Poly(0, 0);
        // Column 1 of row 4: the total, below the header and the three regions.
        CellElement total = result.getCellElement(1, 4);
        // The percent format multiplies by 100 and keeps two decimals, so 160 becomes 16000.00%.
        assertEquals("16000.00%", Style.valueToText(total.getValue(), total.getStyle().getFormat()));
    }

    /**
     * Joins every cell of the first page with |, one line per row; an empty cell becomes an empty
     * string.
     */
    private static String cells(TableWidget w) {
        BIPolyAnalyECBlock result = (BIPolyAnalyECBlock) w.createBIBlock(sessionID).createExecuter(null, null, null).execute4Poly(0, 0);
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < result.getRowCount(); row++) {
            for (int c = 0; c < result.getColumnCount(); c++) {
                CellElement cell = result.getCellElement(c, row);
                sb.append(cell == null ? "" : cell.getValue()).append(c < result.getColumnCount() - 1 ? "|" : "\n");
            }
        }
        return sb.toString();
    }

    @Test
    public void targetConditionsCutTheRows() throws Exception {
        // Customer x covers a 10 and b 30 in North and c's null amount in South; South's null sums
        // to 0.0, while East, with no matching row, gets null.
        String strings = target("s", "sum", ",'conditions':[{'statistics_element':" + col("SALE", "CUSTOMER") + ",'type':0,'range':['x']}]");
        // From 20 inclusive to 40 exclusive keeps a 20 and b 30 in North and drops South's 40.
        String numbers = target("n", "sum", ",'conditions':[{'statistics_element':" + col("SALE", "AMOUNT") + ",'type':0,"
                + "'range':{'smallSide':{'number':20,'isClosedOnSmallSide':true},'bigSide':{'number':40,'isClosedOnBigSide':false}}}]");
        // From the start of 2023 the rows kept are c 40, c null and d 60.
        String dates = target("d", "sum", ",'conditions':[{'statistics_element':" + col("SALE", "SOLD") + ",'type':0,"
                + "'range':{'start':" + java.sql.Timestamp.valueOf("2023-01-01 00:00:00").getTime() + "}}]");
        assertEquals("40.0,50.0,100.0[East=null,null,60.0 North=40.0,50.0,null South=0.0,null,40.0]",
                result(REGION, strings + "," + numbers + "," + dates));
    }

    @Test
    public void excludingConditionsOnOneColumnAndANumberInAStringRange() throws Exception {
        String c = "{'statistics_element':%s,'type':%d,'range':%s}";
        String amount = col("SALE", "AMOUNT"), customer = col("SALE", "CUSTOMER"), sold = col("SALE", "SOLD");
        long y2023 = java.sql.Timestamp.valueOf("2023-01-01 00:00:00").getTime(), march = java.sql.Timestamp.valueOf("2023-03-01 00:00:00").getTime();
        // 20 to 40 but not 30; not x, not y, but one of x, y, z; from 2023 but not before March 2023; 1 or z
        String numbers = target("n", "sum", ",'conditions':[" + String.format(c, amount, 0, "{'smallSide':{'number':20,'isClosedOnSmallSide':true},'bigSide':{'number':40,'isClosedOnBigSide':true}}")
                + "," + String.format(c, amount, 1, "{'smallSide':{'number':30,'isClosedOnSmallSide':true},'bigSide':{'number':30,'isClosedOnBigSide':true}}") + "]");
        String strings = target("s", "sum", ",'conditions':[" + String.format(c, customer, 1, "['x']") + "," + String.format(c, customer, 1, "['y']")
                + "," + String.format(c, customer, 0, "['x','y','z']") + "]");
        String dates = target("d", "sum", ",'conditions':[" + String.format(c, sold, 0, "{'start':" + y2023 + "}") + ","
                + String.format(c, sold, 1, "{'start':" + y2023 + ",'end':" + march + "}") + "]");
        String number = target("z", "sum", ",'conditions':[" + String.format(c, customer, 0, "[1,'z']") + "]");
        // Amounts 20 to 40 without 30 leave 20 in North and 40 in South. The string rules leave
        // only customer z, South's 40. The dates keep only May 2023, East's 60. The number 1 in
        // the string list matches nothing, so z alone gives 40.
        assertEquals("60.0,40.0,60.0,40.0[East=null,null,60.0,null North=20.0,null,null,null South=40.0,40.0,null,40.0]",
                result(REGION, numbers + "," + strings + "," + dates + "," + number));
    }

    @Test
    public void resultFiltersCutTheGroups() throws Exception {
        // Sums are East 60, North 60 and South 40, with a mean of 53.33. Types 6 and 7 with value
        // 1 keep both tied 60s or the single 40. Types 2 and 3 on the target split above and below
        // the mean. The string cases match parts of names, such as So in South, or th at the end
        // of North and South.
        String[][] cases = {
                {"{'target_name':'sum','type':6,'value':1}", "120.0[East North]"},
                {"{'target_name':'sum','type':7,'value':1}", "40.0[South]"},
                {"{'target_name':'sum','type':2}", "120.0[East North]"},
                {"{'target_name':'sum','type':3}", "40.0[South]"},
                {"{'target_name':'sum','type':0,'min':40,'closemin':true,'max':60}", "40.0[South]"},
                {"{'type':0,'value':['North','East']}", "120.0[East North]"},
                {"{'type':6,'value':'So'}", "40.0[South]"},
                {"{'andor':'or','condition':[{'type':7,'value':'th'},{'target_name':'sum','type':6,'value':1}]}", "160.0[East North South]"},
                {"{'andor':'and','condition':[{'type':2,'value':'t'},{'target_name':'sum','type':1,'min':50,'max':70}]}", "40.0[South]"},
                {"{'expression':[{'isBlock':true,'value':'sum'},{'isBlock':false,'value':'>50'}]}", "120.0[East North]"},
                {"{'type':1,'value':['North']}", "100.0[East South]"},
                {"{'type':3,'value':'or'}", "100.0[East South]"},
                {"{'type':4}", "null[]"},
                {"{'type':5}", "160.0[East North South]"},
                {"{'target_name':'sum','type':4}", "null[]"},
                {"{'target_name':'sum','type':5}", "160.0[East North South]"}};
        for (String[] c : cases) {
            // Each filter is set on the region dimension; the target is always the plain sum.
            TableWidget w = table(dim("region", 1, "REGION", "RNAME", ",'result_filter':" + c[0]), SUM, "");
            Node root = group(w);
            // the total over the groups that pass, empty when none does
            StringBuilder sb = new StringBuilder(root.getSumaryValue(w.getTargets()[0].createSumaryKey()) + "[");
            for (int i = 0; i < root.getChildLength(); i++) {
                sb.append(i == 0 ? "" : " ").append(root.getChild(i).getData());
            }
            // The filter text is the message, so a failing case names itself.
            assertEquals(c[1], sb.append("]").toString(), c[0]);
        }
    }

    @Test
    public void formulaRankAndRunningSumTargets() throws Exception {
        // sum * 2 gives 120, 120 and 80, with a total of 320.
        String formula = "{'name':'f','type':2,'expression':[{'isBlock':true,'value':'sum'},{'isBlock':false,'value':'*2'}]}";
        // Tied groups share a rank and the next rank is skipped: East and North are both 1 and
        // South is 3. The root gets null for the rank and the running sum.
        String rank = "{'name':'r','type':2,'cal_type':1,'cal_target_name':'sum','rank_type':1}";
        // Running sum in group order: 60, then 60 + 60 = 120, then 120 + 40 = 160.
        String running = "{'name':'a','type':2,'cal_type':2,'cal_target_name':'sum'}";
        assertEquals("160.0,320.0,null,null[East=60.0,120.0,1,60.0 North=60.0,120.0,1,120.0 South=40.0,80.0,3,160.0]",
                result(REGION, SUM + "," + formula + "," + rank + "," + running));
        // a group with no value (North) adds nothing to the running sum
        String x = target("x", "sum", ",'conditions':[{'statistics_element':" + col("REGION", "RNAME") + ",'type':0,'range':['East','South']}]");
        // x limits the sum to East and South, so the running sum over x stays at 60 for North and
        // reaches 100 at South.
        assertEquals("100.0,null[East=60.0,60.0 North=null,60.0 South=40.0,100.0]", result(REGION, x + "," + running.replace("'sum'", "'x'")));
        // ranked across the groups of the first level, and within each of them
        assertEquals("160.0,null,null[East=60.0,null,null[street=60.0,1,1] North=60.0,null,null[mall=30.0,3,1 street=30.0,3,1] South=40.0,null,null[mall=40.0,2,1]]",
                result(REGION + "," + KIND, SUM + "," + rank + "," + rank.replace("'r'", "'r1'").replace("}", ",'start_group':1}")));
    }

    @Test
    public void chartBlocksGetTheGroupedValues() throws Exception {
        // bar, stacked bar, pie, dashboard and axes charts of all targets (index 0) and one per target, and the map
        for (String view : new String[]{"2,0", "2,1", "3,0", "3,1", "4,0", "4,1", "5,0", "5,1", "6,0", "6,1", "7,0"}) {
            // charAt(0) and charAt(2) read the type and the index, which works only while both are
            // single digits.
            String json = "{'name':'c','view':{'type':" + view.charAt(0) + ",'index':" + view.charAt(2) + "},'dimensions':[" + REGION + "],'targets':["
                    + SUM + "," + target("max", "max", "") + "]}";
            ChartWidget w = (ChartWidget) BIWidgetUtils.parseWidget(json(json), user);
            BIPolyAnalyChartBlock block = (BIPolyAnalyChartBlock) w.createBIBlock(sessionID).createExecuter(null, null, null).execute4Poly(0, 0);
            BaseChartCollection charts = block.getChartPainter().getChartCollection();
            // Index 1 gives one chart per target, two here; index 0 gives one chart for all
            // targets.
            assertEquals(view.endsWith(",1") ? 2 : 1, charts.getChartCount(), view);
            for (int i = 0; i < charts.getChartCount(); i++) {
                TableDataDefinition definition = (TableDataDefinition) charts.getChartWithIndex(i).getFilterDefinition();
                // a chart per target takes its values from its own target's column
                assertEquals(view.endsWith(",1") ? new String[]{"sum", "max"}[i] : null, definition.getValue(), view);
                // Row 1 is North: column 1 holds its sum 60 and column 2 its max 30, whether the
                // chart draws one target or all.
                DataModel model = definition.getTableData().createDataModel(null);
                assertEquals("region", model.getColumnName(0));
                assertEquals(3, model.getRowCount());
                assertEquals("North", model.getValueAt(1, 0));
                assertEquals(60.0, model.getValueAt(1, 1));
                assertEquals(30.0, model.getValueAt(1, 2));
            }
        }
        // With no dimensions, the meter definition still takes the target's name as its value and
        // the passed name "d" as its name.
        MeterTableDefinition meter = (MeterTableDefinition) new DashboardOneTargetChart().createChartCollection(new BIDimension[0],
                table(REGION, SUM, "").getTargets(), "d").getChartWithIndex(0).getFilterDefinition();
        assertEquals("sum", meter.getValue());
        assertEquals("d", meter.getName());
    }

    @Test
    public void detailListsRowsWithTheirFormattedValues() throws Exception {
        BIDetailWidget w = new BIDetailWidget();
        // The date dimension groups by quarter ('group':2), and 'blank' adds a column whose cells
        // are empty.
        w.parseJSON(json("{'name':'l','page':1,'dimensions':[" + dim("region", 1, "REGION", "RNAME", "") + ","
                + dim("amount", 0, "SALE", "AMOUNT", "") + "," + dim("sold", 3, "SALE", "SOLD", ",'group':2") + ",'blank']}"), user);
        BIPolyAnalyECBlock block = (BIPolyAnalyECBlock) w.createBIBlock(sessionID).createExecuter(null, null, null).execute4Poly(0, 0);
        assertEquals("region", block.getCellElement(0, 0).getValue());
        // Row 1 is the first SALE row: shop a in North, amount 10, sold in January 2022, so the
        // first quarter.
        assertEquals("North", block.getCellElement(0, 1).getValue());
        assertEquals(10.0, block.getCellElement(1, 1).getValue());
        assertEquals("第1季度", block.getCellElement(2, 1).getValue());
        assertNull(block.getCellElement(3, 1).getValue());
        // One header row plus one row per SALE row: 1 + 6 = 7.
        assertEquals(7, block.getRowCount());
    }

    @Test
    public void boundWidgetIsDrilledBySelectedValue() throws Exception {
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionID);
        // The table is added under its name t, which bind_target and the selection action below
        // refer to.
        info.getBIReport().setWidget(-1, table(REGION, SUM, ""));
        TableWidget bound = table(KIND, SUM, ",'bind_target':{'name_of_widget':'t','name_of_target':'sum'}");
        // the selection of a table (a list of rows) and of a chart (one object)
        for (String value : new String[]{"[{'region':'North'}]", "{'region':'North'}"}) {
            // Both a list of rows, as a table selects, and a single object, as a chart selects,
            // must narrow the bound table to North.
            new BISetBindWidgetValueAction().actionCMD(new Http().req("config", "{'widget_name':'t','widget_value':" + value + "}"), null, sessionID);
            // North's sales are 10 + 20 through shop a (mall) and 30 through shop b (street).
            assertEquals("60.0[mall=30.0 street=30.0]", text(group(bound), bound), value);
        }
        info.getBIReport().removeWidget("t");
        // the bound target's own condition, seen from another table, leaves the target as it was
        TableWidget north = table("", target("c", "sum", ",'conditions':[{'statistics_element':" + col("REGION", "RNAME") + ",'type':0,'range':['North']}]"), "");
        north.setWidgetName("n");
        info.getBIReport().setWidget(-1, north);
        // Summing SHOP.AREA bound to target c of n brings in c's North condition: shops a and b
        // give 10 + 20 = 30.
        TableWidget shops = table(REGION, "{'name':'a','type':0,'summary':'sum','statistics_element':" + col("SHOP", "AREA") + "}",
                ",'bind_target':{'name_of_widget':'n','name_of_target':'c'}");
        assertEquals("30.0[North=30.0]", text(group(shops), shops));
        // Target c itself still sums North's sales, 60.
        assertEquals("60.0", text(group(north), north));
        info.getBIReport().removeWidget("n");
    }

    @Test
    public void dimensionsSortGroupNumbersStringsAndDates() throws Exception {
        String sold = "'statistics_element':" + col("SALE", "SOLD");
        // Sort type 1 gives reverse name order, and type 2 puts the listed names first; NS adds
        // North and South for 100. Area 10 holds shops a and c (30 + 40 = 70). February shows 0.0
        // because its only sale has a null amount, and Mondays hold 10, null and 60 for 70.
        String[][] cases = {
                {dim("region", 1, "REGION", "RNAME", ",'sort':{'type':1}"), "[South=40.0 North=60.0 East=60.0]"},
                {dim("region", 1, "REGION", "RNAME", ",'sort':{'type':2,'details':['North','East']}"), "[North=60.0 East=60.0 South=40.0]"},
                {dim("region", 1, "REGION", "RNAME", ",'group':{'group_value':[{'group_name':'NS','group_details':['North','South']}]}"), "[East=60.0 NS=100.0]"},
                {dim("area", 0, "SHOP", "AREA", ""), "[10.0=70.0 20.0=30.0 40.0=60.0]"},
                {dim("area", 0, "SHOP", "AREA", ",'group':{'group_value':[{'group_name':'small','range':{'smallSide':{'number':0,'isClosedOnSmallSide':true},'bigSide':{'number':15}}},"
                        + "{'group_name':'big','range':{'smallSide':{'number':15,'isClosedOnSmallSide':true},'bigSide':{'number':50}}}]}"), "[small=70.0 big=90.0]"},
                {"{'name':'d','type':3,'group':1," + sold + "}", "[2022年=60.0 2023年=100.0]"},
                {"{'name':'d','type':3,'group':2," + sold + "}", "[第1季度=50.0 第2季度=80.0 第3季度=30.0]"},
                {"{'name':'d','type':3,'group':3," + sold + "}", "[1月份=50.0 2月份=0.0 4月份=20.0 5月份=60.0 7月份=30.0]"},
                {"{'name':'d','type':3,'group':4," + sold + "}", "[星期一=70.0 星期二=60.0 星期五=30.0]"},
                {"{'name':'d','type':3,'group':0," + sold + "}", "[2022年1月3日=10.0 2022年4月5日=20.0 2022年7月15日=30.0 2023年1月10日=40.0 2023年2月20日=0.0 2023年5月1日=60.0]"}};
        for (String[] c : cases) {
            String text = result(c[0], SUM);
            // Only the text from the first bracket on is compared, so the root total is left out.
            assertEquals(c[1], text.substring(text.indexOf('[')), c[0]);
        }
    }

    @Test
    public void largeGroupTablePageAndDimensionValues() throws Exception {
        // Groups sort as strings, which matches N's order because every V has six digits after v;
        // the second page starts at the 17th group.
        TableWidget w = table(dim("v", 1, "BIG", "V", ""), "{'name':'n','type':0,'summary':'sum','statistics_element':" + col("BIG", "N") + "}", ",'page':2");
        BIPolyAnalyECBlock block = (BIPolyAnalyECBlock) w.createBIBlock(sessionID).createExecuter(null, null, null).execute4Poly(0, 0);
        assertEquals("v100017", block.getCellElement(0, 1).getValue());
        assertEquals(17.0, block.getCellElement(1, 1).getValue());
        assertEquals(18, block.getRowCount());
        // hasNextPage is asked about t, the name every widget from table() gets.
        assertTrue(((BIDesignSessionIDInfo) r.B(sessionID)).hasNextPage("t"));
        // exactly two pages of groups (N from 1 to 32): no page after the second
        w = table(dim("v", 1, "BIG", "V", ",'result_filter':{'target_name':'n','type':0,'min':1,'closemin':true,'max':33}"),
                "{'name':'n','type':0,'summary':'sum','statistics_element':" + col("BIG", "N") + "}", ",'page':2");
        assertEquals(18, ((BIPolyAnalyECBlock) w.createBIBlock(sessionID).createExecuter(null, null, null).execute4Poly(0, 0)).getRowCount());
        assertFalse(((BIDesignSessionIDInfo) r.B(sessionID)).hasNextPage("t"));
        // a group run without a target key
        assertNotNull(new Group(new ColumnKey[0], LargeGroupValueIndex.createAllShowIndex(6)).executor(-1, null));
    }

    @Test
    public void controlValueAndDimensionValuesThroughTheirActions() throws Exception {
        Http http = new Http();
        // The action's JSON answer lands in http.body; the regions come back sorted by name.
        new BIGetAccessableValuesOfDimensionAction().actionCMD(http.req("all_statistics_elements", "{'dimensions':[" + REGION + "],'targets':[" + SUM + "]}"), http.res(), sessionID);
        assertEquals("[\"East\",\"North\",\"South\"]", http.body.toString());
        new BIGetAccessableValuesOfDimensionAction().actionCMD(http.req("all_statistics_elements", "{'dimensions':[" + KIND + "]}"), http.res(), sessionID);
        assertEquals("[\"mall\",\"street\"]", http.body.toString());
        // A second session for a user id 1000 above the super manager's gets no_privilege for the
        // same request.
        String stranger = r.A(null, null, new Weblet() {
            public BIDesignSessionIDInfo createSessionIDInfor(HttpServletRequest req) {
                return new BIDesignSessionIDInfo("other", null, user + 1000);
            }

            public void dealWeblet(HttpServletRequest req, HttpServletResponse res) {
            }
        });
        new BIGetAccessableValuesOfDimensionAction().actionCMD(http.req("all_statistics_elements", "{'dimensions':[" + REGION + "],'targets':[" + SUM + "]}"), http.res(), stranger);
        assertEquals("no_privilege", http.body.toString());
        r.A((Object) stranger);
        // The control keeps North and South; the general control keeps street shops or amounts
        // from 35 up to but not including 45.
        new BISetControlValueAction().actionCMD(new Http().req("name", "ctl", "config", "[" + col("REGION", "RNAME") + "]",
                "value", "{'type':0,'value':['North','South']}"), null, sessionID);
        new BISetGeneralControlValueAction().actionCMD(new Http().req("name", "g", "value", "{'andor':'or','condition':["
                + "{'statistics_element':" + col("SHOP", "KIND") + ",'range':['street']},{'statistics_element':" + col("SALE", "AMOUNT") + ","
                + "'range':{'smallSide':{'number':35,'isClosedOnSmallSide':true},'bigSide':{'number':45}}}]}"), null, sessionID);
        // Control values live in the shared session, so they are cleared even when the assertion
        // fails.
        try {
            // Together the two controls leave b 30 (North, street) and c 40 (South, in range); d
            // 60 is a street shop but lies in East.
            assertEquals("70.0[North=30.0 South=40.0]", result(REGION, SUM));
        } finally {
            ((BIDesignSessionIDInfo) r.B(sessionID)).clearControlValue();
        }
        // a condition whose index cannot be built (it names no column) fails the widget rather than dropping out
        new BISetGeneralControlValueAction().actionCMD(new Http().req("name", "g", "value", "{'andor':'and','condition':["
                + "{'statistics_element':" + col("SHOP", "KIND") + ",'range':['street']},{'range':['x']}]}"), null, sessionID);
        try {
            assertThrows(RuntimeException.class, () -> result(REGION, SUM));
        } finally {
            ((BIDesignSessionIDInfo) r.B(sessionID)).clearControlValue();
        }
    }

    @Test
    public void controlsOfEachKindCutTheRows() throws Exception {
        String sold = "[" + col("SALE", "SOLD") + "]";
        // Year 2023 keeps c 40, c null and d 60. Quarter 2 keeps a 20 and d 60. Month 0 is
        // January, with a 10 and c 40. The date range keeps b 30 and c 40, and the closed range 25
        // to 45 keeps 30 and 40.
        String[][] cases = {
                {sold, "{'type':1,'value':[2023]}", "100.0[East=60.0 South=40.0]"},
                {sold, "{'type':2,'value':[2]}", "80.0[East=60.0 North=20.0]"},
                {sold, "{'type':3,'value':[0]}", "50.0[North=10.0 South=40.0]"},
                {sold, "{'type':4,'value':{'start':" + java.sql.Timestamp.valueOf("2022-06-01 00:00:00").getTime()
                        + ",'end':" + java.sql.Timestamp.valueOf("2023-01-31 00:00:00").getTime() + "}}", "70.0[North=30.0 South=40.0]"},
                {"[" + col("SALE", "AMOUNT") + "]", "{'type':5,'value':{'start':25,'isClosedOnSmallSide':true,'end':45,'isClosedOnBigSide':true}}", "70.0[North=30.0 South=40.0]"}};
        for (String[] c : cases) {
            // Every case sets the same control name, ctl, and clears it afterwards, so the next
            // case starts without it.
            new BISetControlValueAction().actionCMD(new Http().req("name", "ctl", "config", c[0], "value", c[1]), null, sessionID);
            try {
                assertEquals(c[2], result(REGION, SUM), c[1]);
            } finally {
                ((BIDesignSessionIDInfo) r.B(sessionID)).clearControlValue();
            }
        }
    }
}

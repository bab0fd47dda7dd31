/*
 * Holds the per-user state of a BI design session: the configured widgets, drill bindings, control
 * filter values, per-widget paging flags, the user's row-permission filters and a lazily built
 * display workbook. The constructor loads the user's available packs and parses their permission
 * filters. createUserRightIndex turns these filters into a cached row index per table, and
 * createFilterGvi ANDs that index with the indexes built from the other controls' filters.
 * parseUserRightMap clears that cache so the indexes are rebuilt after permissions change. The
 * display workbook is rebuilt on demand after parseJSON or releaseShowBook sets it to null.
 */
package com.fr.bi.design.session;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.calculator.filter.GeneralControlFilter;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.cell.BICellWriter;
import com.fr.bi.report.widget.BIWidget;
import com.fr.data.TableDataSource;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.LogDuaration;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.BIWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIDesignSessionIDInfo extends SessionIDInfor implements ReportSession , LogDuaration{
    private static final long serialVersionUID = 2123121513421L;
    private ShowWorkBookPolicy policy = new ShowWorkBookPolicy.Policy4BI();
    private ResultWorkBook book2Show;
    private BIWeblet weblet;
    private BIReport report = new BIReport();//页面上配置好的各种widget
    /**
     * Drill bindings keyed by widget name; every access below synchronizes on the map itself.
     */
    private Map<String,FilterDimensionForDrill> bindSettingMap = new Hashtable<String, FilterDimensionForDrill>();
    /**
     * Compared with the super manager ID to skip all permission checks.
     */
    private long userId;
    /**
     * Pack name to a list of permission groups. Within a group the column filters are ANDed, and
     * createUserRightIndex ORs the groups together.
     */
    private Map<String,List<Map<ColumnKey,UserRightFilter>>> currentUserRightFilterMap = new HashMap<String,List<Map<ColumnKey,UserRightFilter>>>(); //当前账号的权限filterValue
    /**
     * Per-table cache of permission indexes, filled by createUserRightIndex and cleared by
     * parseUserRightMap.
     */
    private transient Map<BITableKey,GroupValueIndex> userRightCKIndexMap = new ConcurrentHashMap<BITableKey, GroupValueIndex>();
    /**
     * Packs the user may design with; replaced in the constructor by the loaded set and left empty
     * if loading fails.
     */
    private Set<String> allAvailablePacks = new HashSet<String>();
    /**
     * Per-widget flag for whether more pages exist; hasNextPage reads an unknown widget as false.
     */
    private Map<String,Boolean> hasNextPageMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Current filter of each control keyed by control name, read by createFilterGvi.
     */
    private Map<String, ColumnKeyAndFilter> filterMap = new ConcurrentHashMap<String, ColumnKeyAndFilter>();

    public void setWidgetHasNextPage(String name, boolean hasNextPage){
        hasNextPageMap.put(name, hasNextPage);
    }

    /**
     * Moves the flag to the new name only if one was stored. It is synchronized so that two
     * renames can't interleave their get, remove and put steps.
     */
    public synchronized void renameWidget(String oldName, String newName){
        Boolean valid = hasNextPageMap.get(oldName);
        if (valid != null){
            hasNextPageMap.remove(oldName);
            hasNextPageMap.put(newName, valid);
        }
    }

    public boolean hasNextPage(String name){
        Boolean valid = hasNextPageMap.get(name);
        return valid == null ? false : valid.booleanValue();
    }

    public void setControlValue(String name, ColumnKey[] dimensions, UserRightFilter filter){
        filterMap.put(name, new ColumnKeyAndFilter(dimensions,filter));
    }

    /**
     * Moves the control's filter to the new key; nothing changes if the old name has no value.
     */
    public void renameControl(String oldName, String newName){
        ColumnKeyAndFilter cf = filterMap.get(oldName);
        if (cf != null){
            filterMap.remove(oldName);
            filterMap.put(newName, cf);
        }
    }

    public void removeControl(String name){
        filterMap.remove(name);
    }

    public void clearControlValue(){
        filterMap.clear();
    }

    /**
     * Builds the row index of tableKey that passes every control filter except the one owned by
     * widgetName, then ANDs it with the user's permission index. A GeneralControlFilter builds its
     * own index from indexColumnKeys, while other filters are applied per dimension column through
     * the relations that link that column to the table. Example: with controls A and B, a call for
     * widget A yields index(B) AND the permission index; with no other controls it returns the
     * permission index alone.
     */
    public  GroupValueIndex createFilterGvi(ColumnKey[] indexColumnKeys, BITableKey tableKey, String widgetName) {
        tableKey = tableKey.createKey();
        GroupValueIndex gvi = null;
        for (Map.Entry<String, ColumnKeyAndFilter> entry : filterMap.entrySet()) {
            // Skips the requesting widget's own control so it isn't filtered by its own selection.
            if (ComparatorUtils.equals(widgetName,entry.getKey())){
                continue;
            }
            ColumnKeyAndFilter cf = entry.getValue();
            if (cf.uf instanceof GeneralControlFilter){
                GeneralControlFilter gcf = (GeneralControlFilter)cf.uf;
                GroupValueIndex childGvi = gcf.createIndex(indexColumnKeys,null, tableKey);
                if (gvi == null) {
                    gvi = childGvi;
                } else {
                    gvi = gvi.AND(childGvi);
                }
                continue;
            }
            int size = cf.ck.length;
            for (int i = 0; i < size; i++) {
                // Clones the key because setRelationList below changes it, and the stored
                // control's keys must stay unchanged.
                ColumnKey ck = (ColumnKey) cf.ck[i].clone();
                BITableRelation[][] relations = CubeUtils.createNewRelationList(ck, tableKey.createKey());
                // No relation path links this column to the table, so the column can't filter it
                // and is ignored.
                if (relations == null) {
                    continue;
                }
                UserRightFilter uf = cf.uf;
                GroupValueIndex childGvi = null;
                // If one of the widget's own columns is from the same table and already has a path
                // to tableKey, only that path is used. Otherwise the filter is applied over every
                // path and the results are ORed, so a row passes if any path matches.
                BITableRelation[] properRelation = getProperRelation(indexColumnKeys, tableKey, ck);
                if (properRelation != null) {
                    ck.setRelationList(properRelation);
                    childGvi = uf.createIndex(ck, tableKey);
                } else {
                    for (BITableRelation[] r : relations) {
                        ck.setRelationList(r);
                        GroupValueIndex backGvi = uf.createIndex(ck, tableKey);
                        if (childGvi == null) {
                            childGvi = backGvi;
                        } else {
                            childGvi = childGvi.OR(backGvi);
                        }
                    }
                }
                // Each dimension column's index is ANDed into the overall result.
                if (gvi == null) {
                    gvi = childGvi;
                } else {
                    gvi = gvi.AND(childGvi);
                }
            }
        }
        GroupValueIndex userRightGvi = createUserRightIndex(tableKey);
        return gvi == null ? userRightGvi : gvi.AND(userRightGvi);
    }

    /**
     * 有关联字段的处理
     *
     * @param indexColumnKeys 所有列
     * @param tablekey        表名
     * @param ck              列
     */
    private BITableRelation[] getProperRelation(ColumnKey[] indexColumnKeys, BITableKey tablekey, ColumnKey ck) {
        // Returns the first same-table column's relation list. A column with an empty list doesn't
        // count as a match, so the caller falls back to all paths.
        if (indexColumnKeys == null || indexColumnKeys.length == 0) {
            return null;
        }
        int indexLength = indexColumnKeys.length;
        for (int indexIndex = 0; indexIndex < indexLength; indexIndex++) {
            if (ck.tableEquals(indexColumnKeys[indexIndex]) && indexColumnKeys[indexIndex].getRelationList(tablekey).length > 0) {
                return indexColumnKeys[indexIndex].getRelationList(tablekey);
            }
        }
        return null;
    }

    /**
     * These overloads pass null for the missing argument. A null widgetName excludes no control,
     * and null column keys make getProperRelation return null, so every path is used.
     */
    public GroupValueIndex createFilterGvi(BITableKey tableKey) {
        return createFilterGvi(tableKey, null);
    }

    public GroupValueIndex createFilterGvi(ColumnKey[] indexColumnKeys, BITableKey tableKey) {
       return createFilterGvi(indexColumnKeys, tableKey, null);
    }

    public GroupValueIndex createFilterGvi(BITableKey tableKey, String widgetName){
        return createFilterGvi(null, tableKey, widgetName);
    }

    /**
     * The super manager may use every pack; any other user may use only packs in the set loaded at
     * construction.
     */
    public boolean isPackAvailableForDesign(String packName) {
        if (this.userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        return this.allAvailablePacks.contains(packName);
    }

    /**
     * The super manager sees every row, and that result isn't cached. For anyone else the index is
     * computed once per table key and cached. For each pack holding the table, each permission
     * group ANDs its column filters, starting from an all-show index, and the groups are ORed. If
     * no group applies, the result is an all-empty index, so no rows are visible. Example: groups
     * {a=1} and {b=2, c=3} show rows with a=1, or with both b=2 and c=3.
     */
    public GroupValueIndex createUserRightIndex(BITableKey tableKey) {
        if (this.userId == UserControl.getInstance().getSuperManagerID()) {
            return LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(tableKey).getRowCount());
        }
        GroupValueIndex gvi = userRightCKIndexMap.get(tableKey);
        if (gvi == null) {
            long rowCount = CubeIndexLoader.getInstance().getTableIndex(tableKey).getRowCount();
            Iterator<String> packNames = CubeManager.getCubeManager().getPackageNameIterator(tableKey);
            while (packNames.hasNext()) {
                String packName = packNames.next();
                List<Map<ColumnKey, UserRightFilter>> userRightList = currentUserRightFilterMap.get(packName);
                if (userRightList == null) {
                    continue;
                }
                for (Map<ColumnKey, UserRightFilter> userRight : userRightList) {
                    Iterator<Map.Entry<ColumnKey, UserRightFilter>> it = userRight.entrySet().iterator();
                    GroupValueIndex andGvi = LargeGroupValueIndex.createAllShowIndex(rowCount);
                    while (it.hasNext()) {
                        Map.Entry<ColumnKey, UserRightFilter> entry = it.next();
                        ColumnKey ck = (ColumnKey) entry.getKey().clone();
                        BITableRelation[][] relations = CubeUtils.createNewRelationList(ck, tableKey);
                        // An unlinked column adds no restriction, so a group made only of unlinked
                        // columns leaves every row visible.
                        if (relations == null) {
                            continue;
                        }
                        UserRightFilter uf = entry.getValue();
                        GroupValueIndex orGvi = null;
                        // A row passes this column's filter if it passes through any relation
                        // path.
                        for (BITableRelation[] r : relations) {
                            ck.setRelationList(r);
                            GroupValueIndex backGvi = uf.createIndex(ck, tableKey);
                            if (orGvi == null) {
                                orGvi = backGvi;
                            } else {
                                orGvi = orGvi.OR(backGvi);
                            }
                        }
                        andGvi = andGvi.AND(orGvi);
                    }
                    if (gvi == null) {
                        gvi = andGvi;
                    } else {
                        gvi = gvi.OR(andGvi);
                    }
                }
            }
            if (gvi == null) {
                gvi = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            userRightCKIndexMap.put(tableKey, gvi);
        }
        return gvi;
    }

    /**
     * Rebuilds the permission filters from a map of pack name to groups of JSON filter specs, then
     * clears the index cache so createUserRightIndex recomputes with the new filters. The filter
     * type follows the range value: an array gives a string filter, an object with start or end
     * gives a time filter, and an object with smallSide gives a number filter. An entry without an
     * object-valued statistics_element or a recognized range is dropped.
     */
    public void parseUserRightMap(Iterator<Map.Entry<String, List<List<JSONObject>>>> userRight) throws Exception {
        currentUserRightFilterMap.clear();
        while (userRight.hasNext()) {
            Map.Entry<String, List<List<JSONObject>>> entry = userRight.next();
            String packName = entry.getKey();
            List<List<JSONObject>> filterList = entry.getValue();
            List<Map<ColumnKey, UserRightFilter>> userRightList = new ArrayList<Map<ColumnKey, UserRightFilter>>();
            // The list is registered before it is filled, so a pack with no groups still gets an
            // empty entry, which createUserRightIndex passes over with no effect.
            currentUserRightFilterMap.put(packName, userRightList);
            int rightLength = filterList.size();
            for (int rightIndex = 0; rightIndex < rightLength; rightIndex++) {
                Map<ColumnKey, UserRightFilter> currentUserRight = new HashMap<ColumnKey, UserRightFilter>();
                userRightList.add(currentUserRight);
                for (JSONObject json : filterList.get(rightIndex)) {
                    Object statisticsElement = json.get("statistics_element");
                    ColumnKey ck = null;
                    if (statisticsElement instanceof JSONObject) {
                        BIDataColumn column = new BIDataColumn();
                        column.parseJSON((JSONObject) statisticsElement);
                        ck = column.createColumnKey();
                    }
                    UserRightFilter uf = null;
                    if (ck != null && json.has("range")) {
                        Object rangeObj = json.get("range");
                        if (rangeObj instanceof JSONArray) {
                            uf = new StringTargetFilter();
                        } else if (rangeObj instanceof JSONObject) {
                            JSONObject range = (JSONObject) rangeObj;
                            if (range.has("start") || range.has("end")) {
                                uf = new TimeTargetFilter();
                            } else if (range.has("smallSide")) {
                                uf = new NumberTargetFilter();
                            }
                        }
                        if (uf != null) {
                            uf.parseJSON(json, this.userId);
                        }
                    }
                    if (ck != null && uf != null) {
                        // Filters on the same column within one group are combined with AND. On
                        // the first filter for a column the stored value is null, and that null is
                        // what gets passed to AND.
                        currentUserRight.put(ck, uf.AND(currentUserRight.get(ck)));
                    }
                }
            }
        }
        userRightCKIndexMap.clear();
    }

    /**
     * Loading errors are printed and swallowed, leaving whatever packs and filters were set before
     * the failure; updateTime runs either way.
     */
    public BIDesignSessionIDInfo(String remoteAddress, BIWeblet weblet, long userId) {
        this.remoteAddress = remoteAddress;
        this.parameterMap4Execute = CalculatorMap.createEmptyMap();
        this.weblet = weblet;
        this.userId = userId;
        try {
            this.allAvailablePacks = BIBusiPackManager.getInstance().loadAllAvailablePackages(userId);
            parseUserRightMap(BIBusiPackManager.getInstance().getUserFilterValuesIterator(userId, this.allAvailablePacks));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.updateTime();
    }

    public BIWeblet getBIWeblet() {
        return weblet;
    }

    @Override
    public String getWebTitle() {
        return "FBI-NEW";
    }

    @Override
    public void release() {
        // Clears the thread's saved calculator name space, then drops the display workbook.
        Calculator.putThreadSavedNameSpace(null);
        releaseShowBook();
    }

    @Override
    public TableDataSource getTableDataSource() {
        return null;
    }

    @Override
    public TemplateWorkBook getWorkBookDefine() {
        return null;
    }


    @Override
    protected Object resolveVariable(Object vName, CalculatorProvider calculator) {
        // Only cell ranges are resolved, against the first element case of the display workbook's
        // first report. Any other name, or a report with no element case, resolves to null.
        if (vName instanceof ColumnRowRange) {
            Iterator<ElementCase> iterator = getWorkBook2Show().getResultReport(0).iteratorOfElementCase();
            ElementCase ec;
            if (iterator.hasNext()) {
                ec = iterator.next();
                return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) vName, ec);
            }
        }
        return null;
    }

    public void setBindWidgetValue(String widgetName, FilterDimensionForDrill filterDimension) {
        synchronized (bindSettingMap) {
            bindSettingMap.put(widgetName, filterDimension);
        }
    }

    public FilterDimensionForDrill getBindWidgetValue(String widgetName) {
        synchronized (bindSettingMap) {
            return bindSettingMap.get(widgetName);
        }
    }
    public void removeBindWidgetValue(String widgetName){
        synchronized (bindSettingMap) {
            bindSettingMap.remove(widgetName);
        }
    }

    private synchronized void initBook2Show() {
        // Lazily builds a one-sheet workbook named "bi" on the session parameter map, again when
        // the book has lost all its reports.
        if (book2Show == null || book2Show.getReportCount()==0) {
            AnalyRWorkBook ark = new AnalyRWorkBook(getParameterMap4Execute());
            AnalyPolySheet aps = new AnalyPolySheet();
            ark.addReport("bi",aps);
            book2Show = ark;
        }
    }

    /**
     * 把所有widget的html直接写回响应
     */
    public void writeSheetContent(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Requires a numeric reportIndex request parameter; parseInt throws if it is missing or
        // not a number. Each widget's workbook is executed and its HTML is nested, in widget
        // order, inside one sheet-container div, which is written before the writer is closed.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        ReportRepositoryDeal repositoryDeal = new ReportRepositoryDeal(req, this, 96);
        Tag tag = new Tag("div");
        tag.cls("sheet-container");
        int widgetCount = report.getWidgetsCount();
        for (int i = 0; i < widgetCount; i++) {
            String widgetName = report.getWidgetName(i);
            TemplateWorkBook book = report.createWorkBook(i,sessionID);
            Tag bitag = createTagByWorkBook(widgetName,book,repositoryDeal,reportIndex);
            tag.sub(bitag);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(tag.toString());
        writer.flush();
        writer.close();
    }

    public Tag createTagByWorkBook(String id,TemplateWorkBook book , Repository repository, int reportIndex){
        // Casts the book to BIWorkBook, its result to BIAnalyResultWorkBook, and the first block
        // of the report at reportIndex to AnalyPolyBlock; a different type throws
        // ClassCastException.
        ResultWorkBook resultWorkBook = ((BIWorkBook) book).execute4BI(getParameterMap4Execute());
        BICellWriter cellWriter = new BICellWriter(repository, reportIndex, ReportUtils.getReportSettings(resultWorkBook.getReport(0)));
        return  ((AnalyPolyBlock) ((BIAnalyResultWorkBook) resultWorkBook).getBIAnalyReport(reportIndex).getBlock(0)).getTag(HTMLWriter.getInstance(), cellWriter, reportIndex, repository);
    }

    /**
     * Synchronized, like initBook2Show, so concurrent requests share one lazily built book.
     */
    public synchronized ResultWorkBook getWorkBook2Show() {
        if (book2Show == null || book2Show.getReportCount()==0) {
            initBook2Show();
        }
        return book2Show;
    }

    @Override
    public FineBook getContextBook() {
        return getWorkBook2Show();
    }

    @Override
    public String getCssLinks(Map map) {
        return null;
    }

    @Override
    public String getJsLinks(Map map) {
        return null;
    }

    @Override
    public ShowWorkBookPolicy getPolicy() {
        return policy;
    }

    @Override
    public ResultReport getReport2Show(int index) {
        return getWorkBook2Show().getResultReport(index);
    }

    @Override
    public int getReportCount() {
        // Counts and names come from the display workbook, which is built first if needed.
        return getContextBook().getReportCount();
    }

    @Override
    public String getReportName(int index) {
        return getContextBook().getReportName(index);
    }

    /**
     * Loads the widget configuration for this user and drops the display workbook so that the next
     * access rebuilds it from the new widgets.
     */
    public void parseJSON(JSONObject jo) throws Exception{
        report.parseJSON(jo, userId);
        book2Show = null;
    }

    public BIReport getBIReport(){
        return report;
    }

    /**
     * Clears table data and removes reports before dropping the reference; the loop reads the
     * report count once before it starts removing.
     */
    public void releaseShowBook() {
        if (book2Show != null) {
            book2Show.clearAllTableData();
            int reportCount = book2Show.getReportCount();
            for (int i = 0; i < reportCount; i++) {
                book2Show.removeReport(i);
            }
            book2Show = null;
        }
    }
    public void clearAllBooks(){

    }

    public void removeBookByName(String name){

    }

    /**
     * Sets the widget's page to -1, builds its workbook and executes it with the session
     * parameters; returns null for an unknown widget name.
     */
    public ResultWorkBook getExportBookByName(String name){
        BIWidget widget = report.getWidgetByName(name);
        if(widget!=null){
            widget.setPage(-1);
            BIWorkBook book = (BIWorkBook)widget.createWorkBook(sessionID);
            return book.execute4BI(getParameterMap4Execute());
        }
        return null;
    }

    @Override
    public Map duarationParameters() {
        return super.duarationParameters();
    }

    @Override
    public String getDuarationPrefix() {
        return getWebTitle();
    }
}

/*
 * Starts the report engine. start is final: it calls the base start, starts the chart, form and
 * page modules by class name, and registers the privilege filter. It also installs a value
 * converter, an XML tokenizer and a writer finder into static holders. Reportlet generators,
 * template searches, session filter parameters, a content writer and three button classes are
 * registered next, and the startFinish hook runs last. Most of what start registers comes from
 * public overridable methods, so a subclass changes the registrations through those. stop cancels
 * four timers independently, and the register methods append this module's entries after those of
 * the base module.
 */
package com.fr.report.module;

import com.fr.base.BaseFactory;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.core.A.$D;
import com.fr.web.core.A.$E;
import com.fr.web.core.A.BF;
import com.fr.web.core.A.DC;
import com.fr.web.core.A.EC;
import com.fr.web.core.A.FF;
import com.fr.web.core.A.G;
import com.fr.web.core.A.ID;
import com.fr.web.core.A.JD;
import com.fr.web.core.A.M;
import com.fr.web.core.A.NB;
import com.fr.web.core.A.O;
import com.fr.web.core.A.OB;
import com.fr.web.core.A.RB;
import com.fr.web.core.A.RE;
import com.fr.web.core.A.UE;
import com.fr.web.core.A.VE;
import com.fr.web.core.A.XA;
import com.fr.web.core.A.XC;
import com.fr.web.core.A.aD;
import com.fr.web.core.A.fB;
import com.fr.web.core.A.gA;
import com.fr.web.core.A.lD;
import com.fr.web.core.A.mB;
import com.fr.web.core.A.oC;
import com.fr.web.core.A.p;
import com.fr.web.core.A.qD;
import com.fr.web.core.A.r;
import com.fr.web.core.A.t;
import com.fr.web.core.A.tC;
import com.fr.web.core.A.vD;
import com.fr.web.core.A.yA;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

/**
 * 报表模块。<br>
 */
public class EngineModule extends BaseModule {

	/**
	 * 启动模块。
	 */
	public final void start() {
		// The base module's start runs before any of this module's registrations.
		super.start();

        // Modules are started by fully qualified class-name strings, so a name that does not match
        // a class is not caught here.
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        ModuleContext.startModule("com.fr.form.module.FormModule");
        ModuleContext.startModule("com.fr.page.module.PageModule");

        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getInstance().getPrivilegeFilter());
        
        // The converter comes from the overridable valueConverter(), so a subclass decides what is
        // installed.
        CalculatorProviderContext.setValueConverter(valueConverter());

        // These assignments replace process-wide static fields, so the tokenizer and writer finder
        // from the most recent start are the ones in effect.
        BaseXMLUtils.Object_Tokenizer = startXMLReadObjectTokenizer();
        BaseXMLUtils.Object_XML_Writer_Finder = startObjectXMLWriterFinder();
        
        // Each generator from the array is registered in order; an empty array registers nothing.
        ReportletGenerator[] reportletGenerators = reportletGenerator4Register();
        for (int i = 0; i < reportletGenerators.length; i++) {
            EngineModuleResolverFactory.registerReportletGenerator(reportletGenerators[i]);
        }

        // By default searchTpl4Register returns an empty array, so this loop does nothing unless a
        // subclass overrides it.
        TemplateWorkBookSearch[] templateSearches = searchTpl4Register();
        for (int i = 0; i < templateSearches.length; i++) {
            EngineModuleResolverFactory.registerTemplateWorkBookSearch(templateSearches[i]);
        }

        // The default list is empty, so nothing is added unless filterParameters4BaseSession is
        // overridden.
        BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());

        BaseFactory.registerContentWriter(FormContentWriter.class);
        
        registerWidgetClass();
        
        // startFinish runs only after every registration above, and is empty in this class.
        startFinish();
	}
	
	/**
	 * Binds the append-row, delete-row and tree-node toggle button classes in StableFactory.
	 */
	private void registerWidgetClass() {
		StableFactory.registerAppendRowButtonClass(AppendRowButton.class);
		StableFactory.registerDeleteRowButtonClass(DeleteRowButton.class);
		StableFactory.registerTreeNodeButtonClass(TreeNodeToogleButton.class);
	}

    /**
     * 模块启动后收尾工作.<br>
     */
    public void startFinish() {
        
    }

	/**
	 * 是否需要释放资源.
	 *
	 * @return 模块中是否需要释放资源
	 */
	public boolean isNeedReleaseResource() {
		return true;
	}

	/**
	 * 定时器处理
	 */
	public void stop() {
	    // Each cancel sits in its own try block, so a throw from one is logged with a fixed
	    // message (without the exception) and does not stop the later cancels. The null checks
	    // skip any field that was never set.
	    try {
    		if (r.G != null) {
    			r.G.cancel();
    		}
	    } catch (Throwable e) {
	        FRContext.getLogger().error("cancel timer-1 failed");
	    }
	    try {
    		if (XC.Ò != null) {
    			XC.Ò.cancel();
    		}
	    } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-2 failed");
        }
	    
	    try {
    		// The database record manager's timer is cancelled only if it was created.
    		if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
    			DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
    		}
	    } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }

	    try {
    		// The privilege filter timer is cancelled last, guarded like the others.
    		if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
    			PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
    		}
	    } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-4 failed");
        }
	}

	/**
	 * 注册报表模块服务器.
	 *
	 * @return  服务器列表
	 */
	public Service[] service4Register() {
	    // ArrayUtils.addAll builds a new array with the base services first and these after. Every
	    // call creates fresh service instances.
	    return (Service[])ArrayUtils.addAll(super.service4Register(), new Service[] {
            new qD(),
            new NB(),
            new O(),
            new aD(),
            new OB(),
            new RB(),
            new DC(),
            new ID(),
            new mB(),
            new JD(),
            new oC(),
            new RE(), 
            new fB(), 
            new p(), 
            new vD(), 
            new t(), 
            new $E(), 
            new UE(), 
            new tC(), 
            new EC(), 
            new yA(), 
            new gA(), 
            new $D(), 
            new FF(), 
            new XC(), 
            new XA(), 
            new G(), 
            new VE(), 
            new M(),
            new BF(),
            new lD(),
	    });
	}

    /**
     * 注册含有报表块的Weblet.
     *
     * @return 含有报表块的Weblet
     */
    public WebletCreator[] webletCreator4Register() {
        // The shared ReportletCreator instance is appended after the base weblet creators.
        return (WebletCreator[])ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[] {
            ReportletCreator.getInstance()
        });
    }

    /**
     * 启动工程XML转换函数.
     * 
     * @return 启动工程XML转换函数
     */
	public ObjectTokenizer startXMLReadObjectTokenizer() {
		// start stores this in BaseXMLUtils.Object_Tokenizer.
		return new ReportXMLUtils.ReportObjectTokenizer();
	}
	
	/**
	 * 启动配置虚拟及函数.
	 * 
	 * @return 虚拟及函数
	 */
	public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
		// start stores this in BaseXMLUtils.Object_XML_Writer_Finder.
		return new ReportXMLUtils.ReportObjectXMLWriterFinder();
	}
	
	
	/**
	 * 单元格值转换为对象.
	 * 
	 * @return 值转换对象
	 */
	public ValueConverter valueConverter() {
		// start hands this converter to CalculatorProviderContext.
		return new CellElementValueConverter();
	}
	
	/**
	 * 注册调用生成报表块的类.
	 *
	 * @return 报表块生成类
	 */
	public ReportletGenerator[] reportletGenerator4Register() {
		// Only the shared NormalReportletGenerator is registered by default.
		return new ReportletGenerator[]{NormalReportletGenerator.getInstance()};
	}
	
	/**
	 * 注册定位搜索条件失败的搜索器.
	 *
	 * @return 报表模板搜索器
	 */
	public TemplateWorkBookSearch[] searchTpl4Register(){
		// An empty array keeps the search registration loop in start idle.
		return new TemplateWorkBookSearch[0];
	}

    /**
     * 辅助函数，基类Base定义该函数，但基类Base不负责被Session的存储。
     * 这里提供了方法，交给报表模块处理
     * 
     * @return 不用被session保存的参数列表
     */
    public String[] filterParameters4BaseSession() {
        // Returns an empty array, so by default no parameters are excluded from session storage.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 需要加入系统默认js的列表
     * @return 需要加入系统默认js的列表
     */
    public String[] getFiles4WebClient() {
        // Three script paths are appended after the base module's list.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
                "/com/fr/web/core/js/jquery.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"});
    }
    
    /**
     * 需要加入系统默认js的列表
     * @return 需要加入系统默认js的列表
     */
    public String[] getFiles4MobileWebClient() {
        // The mobile client gets the same three scripts, appended after the base mobile list.
        return (String[]) ArrayUtils.addAll(super.getFiles4MobileWebClient(), new String[]{
                "/com/fr/web/core/js/jquery.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"});
    }
	
}

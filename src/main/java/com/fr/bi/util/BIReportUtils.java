/*
 * Loads a report template's saved design from its owner's BI directory, works out which cube
 * packages its widgets read, and compares those packages with a user's package names to return one
 * of three labels. getAccessabilityOfTemplateByUserId drives the chain: it finds the node by id,
 * then getBIPackageNameArrayByReportNode reads the design JSON through getBIReportNodeJSON and
 * collects package names from CubeManager.
 */
package com.fr.bi.util;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.aconfig.BITableRelation.BITableField;
import com.fr.bi.fs.BIDesignSetting;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.output.BIFileRepository;
import com.fr.fs.FSConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BIReportUtils {

	/*
	 * 读取报表节点对应文件中的报表设置
	 */
	public static JSONObject getBIReportNodeJSON(BIReportNode reportNode) throws Exception{
		String fileName = CodeUtils.decodeText(reportNode.getPath());
		String userName=BIFileRepository.getInstance().getBIDirName(reportNode.getUserId());
		int fileUserIndex = fileName.lastIndexOf("\\"+userName+"\\");
		if(fileUserIndex==-1){
			fileUserIndex = fileName.lastIndexOf("/"+userName+"/");
		}
		if(fileUserIndex>-1){
			fileName = fileName.substring(fileUserIndex+2+userName.length());
		}
		if(fileName.startsWith("\\")||fileName.startsWith("/")){
			fileName = fileName.substring(1);
		}
		File biDirFile = BIFileRepository.getInstance().getBIDirFile(reportNode.getUserId());
		File reportFile = new File(biDirFile, fileName);
		// A missing file throws with the original path; getAccessabilityOfTemplateByUserId catches
		// this and returns its fallback label.
		if(!reportFile.exists()){
			throw new Exception("can't find file:"+reportNode.getPath()+"! might be delete or move!");
		}
		String s = BaseUtils.readResource(reportFile.getAbsolutePath());
		BIDesignSetting reportSetting = (BIDesignSetting) BaseXMLUtils.readXMLFile(s, new BIDesignSetting());
		return reportSetting.getReportSetting();
	}
	
	public static final String getAccessabilityOfTemplateByUserId(long templateId, Set userPackageNames) {
		try {
			BIReportNode node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(templateId);
			// A missing node, and any exception below, return the same label as full coverage.
			if(node==null){
				return "\u5b8c\u5168";
			}
			List nameArray = getBIPackageNameArrayByReportNode(node);
			// usable counts the user's packages that appear in the template's list. With template
			// packages [A, B] and user set {A}, usable is 1, which is neither 0 nor 2, so the
			// second label is returned. A template with no packages gives 0 == 0 and the first
			// label.
			int usable = 0;
			Iterator packIt = userPackageNames.iterator();
			while(packIt.hasNext()){
				if(nameArray.contains(packIt.next())){
					usable++;
				}
			}
			if(usable==nameArray.size()){
				return "\u5b8c\u5168";
			}
			if(usable>0){
				return "\u90e8\u5206";
			}
			return "\u65e0"; 
		} catch (Exception e) {
			e.printStackTrace();
			return "\u5b8c\u5168";
		}
	}
	private static final List getBIPackageNameArrayByReportNode(BIReportNode reportNode) throws Exception{
		JSONObject json = getBIReportNodeJSON(reportNode);
		JSONArray widgetArray = json.getJSONArray("widget");
		List packageNameArray = new ArrayList();
		// Package names are collected across every widget and target without duplicates, in the
		// order they are first seen.
		for(int i = 0, len = widgetArray.length();i<len; i++){
			JSONObject wi = widgetArray.getJSONObject(i);
			JSONArray targets = wi.getJSONArray("targets");
			for(int m = 0, le = targets.length(); m < le; m++) {
				JSONObject target = targets.getJSONObject(m);
				BITableField tf = new BITableField();
				//widget解析JSON
				if(target.has("table_infor")) {
					tf.parseJSON(target.getJSONObject("table_infor"));
				} else if(target.has("statistics_element")) {
					//以前的设置
					tf.parseJSON(target.getJSONObject("statistics_element"));
				}
				Iterator<String> it = CubeManager.getCubeManager().getPackageNameIterator(tf.createKey());
				while(it.hasNext()){
					String o = it.next();
					if(!packageNameArray.contains(o)){
						packageNameArray.add(o);
					}
				}
			}
		}
		return packageNameArray;
	}
}

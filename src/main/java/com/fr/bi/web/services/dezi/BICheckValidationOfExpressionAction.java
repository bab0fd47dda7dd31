/*
 * Checks whether an expression sent in pieces parses as a formula, and answers valid or invalid.
 * The pieces are joined in order, and the joined text goes through FRLexer into FRParser.
 */
package com.fr.bi.web.services.dezi;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.web.utils.WebUtils;

import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BICheckValidationOfExpressionAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONArray expressionArray = new JSONArray(WebUtils.getHTTPRequestParameter(req, "expression"));

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < expressionArray.length(); i++) {
            JSONObject ob = expressionArray.getJSONObject(i);
            boolean isBlock = ob.getBoolean("isBlock");
            // 块 不检查合法性
            if (isBlock) {
                // Each block is replaced by the constant 1 with spaces around it, so it acts as
                // one operand. Example: pieces "SUM(", a block, ")" join to "SUM( 1 )", so a
                // block's own content never reaches the parser.
                sb.append(" 1 ");
                continue;
            }

            sb.append(ob.getString("value"));
        }

        // 构造公式解析器
        StringReader reader = new StringReader(sb.toString());
        FRLexer lexer = new FRLexer(reader);
        FRParser parser = new FRParser(lexer);// 解析器
        // 检查表达式的合法性
        try {
            // Any exception from parsing counts as invalid. Malformed request JSON fails earlier,
            // outside this try, and produces neither answer.
            parser.parse();
            WebUtils.printAsString(res, "valid");
        } catch (Exception ex) {
            WebUtils.printAsString(res, "invalid");
        }

    }

    /**
     * 获取cmd
     * @return 返回cmd
     */
    @Override
    public String getCMD() {
        return "check_validation_of_expression";
    }
}
